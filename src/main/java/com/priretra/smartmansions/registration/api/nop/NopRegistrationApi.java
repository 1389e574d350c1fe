/*
 * Implements the registration gate as a no-op: every feature reports disabled, no screen is
 * requested, the user name is null and sign-out does nothing. The injectable constructor lets
 * Dagger supply it.
 */
package com.priretra.smartmansions.registration.api.nop;

import android.app.Activity;

import com.priretra.smartmansions.registration.api.RegistrationApi;

import javax.inject.Inject;

/**
 * No registration: no feature asks for it and no screen is shown.
 */
public class NopRegistrationApi implements RegistrationApi {

    @Inject
    public NopRegistrationApi() {
    }

    @Override
    public boolean isRegistrationFeatureEnabled(int feature) {
        return false;
    }

    @Override
    public boolean shouldDisplayRegistrationScreen() {
        return false;
    }

    @Override
    public void displayRegistrationScreen(Activity activity, int requestCode) {
    }

    @Override
    public String getRegisteredUserName() {
        return null;
    }

    @Override
    public void signOut() {
    }
}
