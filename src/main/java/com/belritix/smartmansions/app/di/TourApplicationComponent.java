/*
 * Dagger component that pairs ApplicationModule with NopRegistrationModule. Its factory binds the
 * given Context into the graph, and its injection methods come from ApplicationComponent.
 */
package com.belritix.smartmansions.app.di;

import android.content.Context;

import com.priretra.smartmansions.registration.api.nop.di.NopRegistrationModule;

import dagger.BindsInstance;
import dagger.Component;

/**
 * Default component: no registration.
 */
@Component(modules = {ApplicationModule.class, NopRegistrationModule.class})
public interface TourApplicationComponent extends ApplicationComponent {

    @Component.Factory
    interface Factory {
        TourApplicationComponent create(@BindsInstance Context context);
    }
}
