package com.priretra.smartmansions.registration.api;

import android.app.Activity;

/**
 * Optional registration gate. Features: 0 app start, 1 demo tour, 2 full tour, 3 menu row.
 */
public interface RegistrationApi {

    boolean isRegistrationFeatureEnabled(int feature);

    boolean shouldDisplayRegistrationScreen();

    void displayRegistrationScreen(Activity activity, int requestCode);

    String getRegisteredUserName();

    void signOut();
}
