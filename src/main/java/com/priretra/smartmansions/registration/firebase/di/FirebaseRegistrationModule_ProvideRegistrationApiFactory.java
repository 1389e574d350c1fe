/*
 * Turns FirebaseRegistrationModule's provider method into a Dagger Factory for the RegistrationApi
 * interface. The module instance and a FirebaseRegistration provider are fixed at construction.
 * get() fetches a FirebaseRegistration, hands it to the module and returns the module's result.
 * create() and the constructor are interchangeable ways to build the factory. The static
 * provideRegistrationApi lets callers run the same mapping with an object they already hold.
 */
package com.priretra.smartmansions.registration.firebase.di;

import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.priretra.smartmansions.registration.firebase.FirebaseRegistration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FirebaseRegistrationModule_ProvideRegistrationApiFactory implements Factory<RegistrationApi> {
    private final FirebaseRegistrationModule module;

    private final Provider<FirebaseRegistration> firebaseRegistrationProvider;

    public FirebaseRegistrationModule_ProvideRegistrationApiFactory(FirebaseRegistrationModule module,
                                                                    Provider<FirebaseRegistration> firebaseRegistrationProvider) {
        this.module = module;
        this.firebaseRegistrationProvider = firebaseRegistrationProvider;
    }

    @Override
    public RegistrationApi get() {
        // Every get() asks the provider for a FirebaseRegistration. With FirebaseRegistration_Factory as
        // provider, each call builds a new one.
        return provideRegistrationApi(module, firebaseRegistrationProvider.get());
    }

    public static FirebaseRegistrationModule_ProvideRegistrationApiFactory create(FirebaseRegistrationModule module,
                                                                                  Provider<FirebaseRegistration> firebaseRegistrationProvider) {
        return new FirebaseRegistrationModule_ProvideRegistrationApiFactory(module, firebaseRegistrationProvider);
    }

    public static RegistrationApi provideRegistrationApi(FirebaseRegistrationModule instance,
                                                         FirebaseRegistration firebaseRegistration) {
        // The module's return value is checked before use: null raises a NullPointerException with
        // this message, so a RegistrationApi from this factory is never null.
        return Preconditions.checkNotNull(instance.provideRegistrationApi(firebaseRegistration), "Cannot return null from a non-@Nullable @Provides method");
    }
}
