/*
 * Routes screen views, clicks, events and purchases through one private send, which tags each hit
 * with a type string. Nothing is sent until configure supplies a back end, and that back end drops
 * hits until initialise gives it a tracker id. configure must therefore come before initialise,
 * because initialise does nothing while no back end is set.
 */
package com.belritix.smartmansions.instrumentation;

import android.app.Application;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Analytics facade: screens and events go to the configured back end, if any.
 */
public class InstrumentationManager {

    private static final String TAG = InstrumentationManager.class.getSimpleName();

    private GoogleAnalyticsImplementation mAnalytics;

    public InstrumentationManager(Application application) {
    }

    public void configure(GoogleAnalyticsImplementation analytics) {
        mAnalytics = analytics;
    }

    public void initialise(GoogleAnalyticsConfiguration configuration, Application application) {
        if (mAnalytics != null) {
            mAnalytics.initialise(configuration);
        }
    }

    public void visitScreen(String screen) {
        FileLog.d(TAG, "visitScreen " + screen);
        send("screen", screen, "");
    }

    public boolean buttonClick(String category, String action) {
        return send("click", category, action);
    }

    public boolean event(String category, String action) {
        return send("event", category, action);
    }

    public void inAppPurchaseEvent(String productId, String value) {
        send("purchase", productId, value);
    }

    private boolean send(String type, String category, String action) {
        // False when no back end is configured or the back end refuses the hit.
        return mAnalytics != null && mAnalytics.send(type, category, action);
    }
}
