/*
 * Implements the registration gate with Firebase Auth. Bool resources switch each gate on or off,
 * a signed-in Firebase user means no screen is needed, and the sign-in activity is started for a
 * result. Resources come in through the injected constructor.
 */
package com.priretra.smartmansions.registration.firebase;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.zalnenor.smartmansions.android.registration.firebase.R;

import javax.inject.Inject;

/**
 * Registration through the sign-in screen; each gate (0 app start, 1 demo tour, 2 full tour,
 * 3 menu row) is switched by a bool resource.
 */
public class FirebaseRegistration implements RegistrationApi {

    private final Resources resources;

    @Inject
    public FirebaseRegistration(Resources resources) {
        this.resources = resources;
    }

    @Override
    public boolean isRegistrationFeatureEnabled(int feature) {
        // Example: feature 2 reads enable_registration_for_full_tour; any number outside 0 to 3 is
        // disabled.
        switch (feature) {
            case 0:
                return resources.getBoolean(R.bool.enable_registration_on_app_start);
            case 1:
                return resources.getBoolean(R.bool.enable_registration_for_demo_tour);
            case 2:
                return resources.getBoolean(R.bool.enable_registration_for_full_tour);
            case 3:
                return resources.getBoolean(R.bool.enable_registration_menu);
            default:
                return false;
        }
    }

    @Override
    public boolean shouldDisplayRegistrationScreen() {
        // Ignores the gate flags: true whenever no Firebase user is signed in, so it becomes true
        // after signOut.
        return FirebaseAuth.getInstance().getCurrentUser() == null;
    }

    @Override
    public void displayRegistrationScreen(Activity activity, int requestCode) {
        // The outcome comes back to the calling activity's onActivityResult with this requestCode.
        activity.startActivityForResult(new Intent(activity, RegistrationActivity.class), requestCode);
    }

    @Override
    public String getRegisteredUserName() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Null when signed out; a signed-in user's display name can itself be null.
        return user == null ? null : user.getDisplayName();
    }

    @Override
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }
}
