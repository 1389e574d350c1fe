/*
 * Immutable holder of the application and tracker id for the analytics back end.
 * GoogleAnalyticsImplementation.initialise reads only the tracker id.
 */
package com.belritix.smartmansions.instrumentation;

import android.app.Application;

/**
 * Tracker settings of the analytics back end.
 */
public class GoogleAnalyticsConfiguration {

    private final Application mApplication;

    private final String mTrackerId;

    public GoogleAnalyticsConfiguration(Application application, String trackerId) {
        mApplication = application;
        mTrackerId = trackerId;
    }

    public Application getApplication() {
        return mApplication;
    }

    public String getTrackerId() {
        return mTrackerId;
    }
}
