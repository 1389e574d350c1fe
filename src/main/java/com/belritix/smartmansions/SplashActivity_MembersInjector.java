/*
 * Fills the five @Inject fields of SplashActivity from Dagger providers. create and the
 * constructor store one Provider per field. injectMembers asks each provider for a value and
 * assigns it in a fixed order: context, featureConfiguration, sharedPreferences, dialogFactory,
 * registration. The static inject methods each assign one field directly. This works because the
 * fields are protected and this class is in the same package.
 */
package com.belritix.smartmansions;

import android.content.Context;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<Context> contextProvider;

  private final Provider<FeatureConfiguration> featureConfigurationProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesProvider;

  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<RegistrationApi> registrationProvider;

  /**
   * Stores the providers without calling them; values are fetched only during injectMembers.
   */
  public SplashActivity_MembersInjector(Provider<Context> contextProvider,
      Provider<FeatureConfiguration> featureConfigurationProvider,
      Provider<SharedPreferencesManager> sharedPreferencesProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider) {
    this.contextProvider = contextProvider;
    this.featureConfigurationProvider = featureConfigurationProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.registrationProvider = registrationProvider;
  }

  /**
   * Static factory that only forwards to the constructor.
   */
  public static MembersInjector<SplashActivity> create(
      Provider<Context> contextProvider,
      Provider<FeatureConfiguration> featureConfigurationProvider,
      Provider<SharedPreferencesManager> sharedPreferencesProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider) {
    return new SplashActivity_MembersInjector(
        contextProvider,
        featureConfigurationProvider,
        sharedPreferencesProvider,
        dialogFactoryProvider,
        registrationProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Each call to injectMembers calls get on every provider, so whether instances are shared
    // depends on how each provider was built.
    injectContext(instance, contextProvider.get());
    injectFeatureConfiguration(instance, featureConfigurationProvider.get());
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectRegistration(instance, registrationProvider.get());
  }

  /**
   * The injector sets the field itself; SplashActivity's own code only reads it.
   */
  public static void injectContext(SplashActivity instance, Context context) {
    instance.context = context;
  }

  public static void injectFeatureConfiguration(
      SplashActivity instance, FeatureConfiguration featureConfiguration) {
    instance.featureConfiguration = featureConfiguration;
  }

  public static void injectSharedPreferences(
      SplashActivity instance, SharedPreferencesManager sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }

  public static void injectDialogFactory(
      SplashActivity instance, DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectRegistration(
      SplashActivity instance, RegistrationApi registration) {
    instance.registration = registration;
  }
}
