/*
 * Dagger member injector for MainMenuFragment. It holds four providers. injectMembers asks each
 * one for a value in turn and assigns it straight to the fragment's field of the same purpose, and
 * the static methods let a caller set one field alone. Because the fields are written directly,
 * they must stay visible from this package.
 */
package com.belritix.smartmansions.fragments;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainMenuFragment_MembersInjector
        implements MembersInjector<MainMenuFragment> {
    private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;
    private final Provider<FeatureConfiguration> featureSetProvider;
    private final Provider<RegistrationApi> registrationProvider;
    private final Provider<AssetManagerUtil> assetManagerUtilProvider;

    public MainMenuFragment_MembersInjector(
            Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
            Provider<FeatureConfiguration> featureSetProvider,
            Provider<RegistrationApi> registrationProvider,
            Provider<AssetManagerUtil> assetManagerUtilProvider) {
        this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
        this.featureSetProvider = featureSetProvider;
        this.registrationProvider = registrationProvider;
        this.assetManagerUtilProvider = assetManagerUtilProvider;
    }

    /**
     * Static factory that takes the same four providers as the constructor.
     */
    public static MembersInjector<MainMenuFragment> create(
            Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
            Provider<FeatureConfiguration> featureSetProvider,
            Provider<RegistrationApi> registrationProvider,
            Provider<AssetManagerUtil> assetManagerUtilProvider) {
        return new MainMenuFragment_MembersInjector(sharedPreferencesManagerProvider, featureSetProvider, registrationProvider, assetManagerUtilProvider);
    }

    /**
     * Calls get on each provider at injection time, so a provider that makes new objects gives
     * this fragment its own instance.
     */
    @Override
    public void injectMembers(MainMenuFragment instance) {
        injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
        injectFeatureSet(instance, featureSetProvider.get());
        injectRegistration(instance, registrationProvider.get());
        injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
    }

    public static void injectSharedPreferencesManager(MainMenuFragment instance,
                                                      SharedPreferencesManager sharedPreferencesManager) {
        instance.sharedPreferencesManager = sharedPreferencesManager;
    }

    public static void injectFeatureSet(MainMenuFragment instance,
                                        FeatureConfiguration featureSet) {
        instance.featureSet = featureSet;
    }

    public static void injectRegistration(MainMenuFragment instance,
                                          RegistrationApi registration) {
        instance.registration = registration;
    }

    public static void injectAssetManagerUtil(MainMenuFragment instance,
                                              AssetManagerUtil assetManagerUtil) {
        instance.assetManagerUtil = assetManagerUtil;
    }
}
