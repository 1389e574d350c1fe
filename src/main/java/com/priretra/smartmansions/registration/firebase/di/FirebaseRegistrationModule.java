/*
 * Binds the registration interface to the Firebase implementation, so a component with this module
 * injects FirebaseRegistration wherever RegistrationApi is asked for.
 */
package com.priretra.smartmansions.registration.firebase.di;

import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.priretra.smartmansions.registration.firebase.FirebaseRegistration;

import dagger.Module;
import dagger.Provides;

@Module
public class FirebaseRegistrationModule {

    @Provides
    RegistrationApi provideRegistrationApi(FirebaseRegistration firebaseRegistration) {
        return firebaseRegistration;
    }
}
