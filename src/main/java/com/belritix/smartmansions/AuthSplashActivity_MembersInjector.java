/*
 * A Dagger members injector for AuthSplashActivity. It holds one provider for each of the four
 * injected fields, and injectMembers pulls a value from each provider and writes it into the
 * matching protected field of the given activity. The static inject methods each set a single
 * field and are what injectMembers calls, so each can also be used on its own.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthSplashActivity_MembersInjector
    implements MembersInjector<AuthSplashActivity> {
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<RegistrationApi> registrationProvider;

  private final Provider<AssetManagerUtil> assetManagerUtilProvider;

  /**
   * The providers are stored but not called; no value is obtained until injectMembers runs.
   */
  public AuthSplashActivity_MembersInjector(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.registrationProvider = registrationProvider;
    this.assetManagerUtilProvider = assetManagerUtilProvider;
  }

  /**
   * A static factory equal to the constructor, taking the same arguments in the same order.
   */
  public static MembersInjector<AuthSplashActivity> create(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<RegistrationApi> registrationProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    return new AuthSplashActivity_MembersInjector(
        sharedPreferencesManagerProvider,
        dialogFactoryProvider,
        registrationProvider,
        assetManagerUtilProvider);
  }

  /**
   * Calls each provider's get once per injection, in the order preferences, dialog factory,
   * registration, asset util; a repeated call asks the providers again.
   */
  @Override
  public void injectMembers(AuthSplashActivity instance) {
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectRegistration(instance, registrationProvider.get());
    injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
  }

  /**
   * Assigns the field directly, which needs it to be visible from this package; a private field
   * could not be set from here.
   */
  public static void injectSharedPreferencesManager(
      AuthSplashActivity instance, SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }

  public static void injectDialogFactory(
      AuthSplashActivity instance, DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectRegistration(
      AuthSplashActivity instance, RegistrationApi registration) {
    instance.registration = registration;
  }

  public static void injectAssetManagerUtil(
      AuthSplashActivity instance, AssetManagerUtil assetManagerUtil) {
    instance.assetManagerUtil = assetManagerUtil;
  }
}
