/*
 * Dagger component that pairs the shared ApplicationModule with FirebaseRegistrationModule and
 * inherits its injection methods from ApplicationComponent.
 */
package com.belritix.smartmansions.app.atg.di;

import android.content.Context;

import com.belritix.smartmansions.app.di.ApplicationComponent;
import com.belritix.smartmansions.app.di.ApplicationModule;
import com.priretra.smartmansions.registration.firebase.di.FirebaseRegistrationModule;

import dagger.BindsInstance;
import dagger.Component;

/**
 * Sign-in flavour component: registration through FirebaseRegistration.
 */
@Component(modules = {ApplicationModule.class, FirebaseRegistrationModule.class})
public interface TulumApplicationComponent extends ApplicationComponent {

    @Component.Factory
    interface Factory {
        /**
         * The Context is bound into the graph as given, so modules can depend on it without
         * providing it themselves.
         */
        TulumApplicationComponent create(@BindsInstance Context context);
    }
}
