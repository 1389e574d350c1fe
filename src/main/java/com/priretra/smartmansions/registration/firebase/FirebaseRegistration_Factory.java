/*
 * Builds FirebaseRegistration objects for Dagger from an injected Android Resources provider.
 * get() asks the provider for Resources and passes them to a new FirebaseRegistration, so each
 * call yields a fresh instance.
 */
package com.priretra.smartmansions.registration.firebase;

import android.content.res.Resources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseRegistration_Factory implements Factory<FirebaseRegistration> {
    private final Provider<Resources> resourcesProvider;

    public FirebaseRegistration_Factory(Provider<Resources> resourcesProvider) {
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public FirebaseRegistration get() {
        return newInstance(resourcesProvider.get());
    }

    public static FirebaseRegistration_Factory create(Provider<Resources> resourcesProvider) {
        return new FirebaseRegistration_Factory(resourcesProvider);
    }

    /**
     * This static entry point takes Resources directly, for callers that already hold them and
     * need no Provider.
     */
    public static FirebaseRegistration newInstance(Resources resources) {
        return new FirebaseRegistration(resources);
    }
}
