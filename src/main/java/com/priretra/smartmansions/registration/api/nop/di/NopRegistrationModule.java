/*
 * Binds the registration interface to the no-op implementation, so a component with this module
 * injects NopRegistrationApi wherever RegistrationApi is asked for.
 */
package com.priretra.smartmansions.registration.api.nop.di;

import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.priretra.smartmansions.registration.api.nop.NopRegistrationApi;

import dagger.Module;
import dagger.Provides;

@Module
public class NopRegistrationModule {

    @Provides
    RegistrationApi provideRegistrationApi(NopRegistrationApi registrationApi) {
        return registrationApi;
    }
}
