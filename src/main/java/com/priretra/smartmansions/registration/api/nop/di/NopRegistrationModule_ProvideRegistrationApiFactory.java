/*
 * Adapts NopRegistrationModule's provider method into a Dagger Factory for RegistrationApi. get()
 * pulls a NopRegistrationApi from the injected provider and passes it to the module. It returns
 * the module's result, so callers asking for the interface receive whatever the module maps the
 * no-op object to.
 */
package com.priretra.smartmansions.registration.api.nop.di;

import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.priretra.smartmansions.registration.api.nop.NopRegistrationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NopRegistrationModule_ProvideRegistrationApiFactory implements Factory<RegistrationApi> {
    private final NopRegistrationModule module;

    private final Provider<NopRegistrationApi> nopRegistrationApiProvider;

    public NopRegistrationModule_ProvideRegistrationApiFactory(NopRegistrationModule module,
                                                               Provider<NopRegistrationApi> nopRegistrationApiProvider) {
        this.module = module;
        this.nopRegistrationApiProvider = nopRegistrationApiProvider;
    }

    @Override
    public RegistrationApi get() {
        // The provider is asked again on each get(), so whether the same NopRegistrationApi comes
        // back depends on the provider passed in.
        return provideRegistrationApi(module, nopRegistrationApiProvider.get());
    }

    public static NopRegistrationModule_ProvideRegistrationApiFactory create(NopRegistrationModule module,
            Provider<NopRegistrationApi> nopRegistrationApiProvider) {
        return new NopRegistrationModule_ProvideRegistrationApiFactory(module, nopRegistrationApiProvider);
    }

    public static RegistrationApi provideRegistrationApi(NopRegistrationModule instance,
                                                         NopRegistrationApi registrationApi) {
        // A null result from the module fails here with a NullPointerException carrying this
        // message, instead of reaching an injection site.
        return Preconditions.checkNotNull(
                instance.provideRegistrationApi(registrationApi),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
