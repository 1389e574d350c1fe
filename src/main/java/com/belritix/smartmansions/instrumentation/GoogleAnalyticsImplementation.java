package com.belritix.smartmansions.instrumentation;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Analytics back end: hits are recorded in the log.
 */
public class GoogleAnalyticsImplementation {

    private static final String TAG = GoogleAnalyticsImplementation.class.getSimpleName();

    private String mTrackerId;

    public void initialise(GoogleAnalyticsConfiguration configuration) {
        mTrackerId = configuration.getTrackerId();
    }

    /**
     * Sends one hit; false while no tracker is set.
     */
    public boolean send(String type, String category, String action) {
        if (mTrackerId == null) {
            return false;
        }
        FileLog.i(TAG, mTrackerId + " " + type + ": " + category + " / " + action);
        return true;
    }
}
