/*
 * Lets Dagger obtain NopRegistrationApi objects. The factory itself is shared, but get() and
 * newInstance() build a new NopRegistrationApi on every call.
 */
package com.priretra.smartmansions.registration.api.nop;

import dagger.internal.Factory;

public final class NopRegistrationApi_Factory implements Factory<NopRegistrationApi> {
    @Override
    public NopRegistrationApi get() {
        return newInstance();
    }

    /**
     * The nested holder delays building the single factory until create() first reads INSTANCE,
     * relying on JVM class initialization.
     */
    private static final class InstanceHolder {
        private static final NopRegistrationApi_Factory INSTANCE = new NopRegistrationApi_Factory();
    }

    public static NopRegistrationApi_Factory create() {
        return NopRegistrationApi_Factory.InstanceHolder.INSTANCE;
    }

    public static NopRegistrationApi newInstance() {
        return new NopRegistrationApi();
    }
}
