/*
 * Binds app-level services for Dagger: resources come from the injected Context, concrete managers
 * are exposed under their interfaces, and the preferences file name is published under a
 * qualifier.
 */
package com.belritix.smartmansions.app.di

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources

import com.belritix.smartmansions.configuration.FeatureConfiguration
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl
import com.belritix.smartmansions.utils.DialogFactory
import com.belritix.smartmansions.utils.SharedPreferencesManager

import dagger.Module
import dagger.Provides

import javax.inject.Named

/**
 * Dependency module providing application components.
 */
@Module(includes = [])
class ApplicationModule {

    @Provides
    fun provideResources(context: Context): Resources = context.resources

    /**
     * The manager itself implements SharedPreferences, so requests for the interface receive the
     * manager.
     */
    @Provides
    fun provideSharedPreferences(sharedPreferencesManager: SharedPreferencesManager): SharedPreferences =
        sharedPreferencesManager


    @Provides
    fun provideFeatureConfiguration(featureConfigurationImpl: FeatureConfigurationImpl): FeatureConfiguration =
        featureConfigurationImpl

    /**
     * Unscoped, so each injection builds a new DialogFactory.
     */
    @Provides
    fun provideDialogFactory() = DialogFactory()

    /**
     * Requests qualified with this name receive the manager's file name constant.
     */
    @Provides
    @Named("preference_file_name")
    fun providePreferenceFileName() = SharedPreferencesManager.PREFS_FILE_NAME
}
