/*
 * Holds one provider each for DialogFactory and SharedPreferencesManager. For an AuthActivity
 * instance it takes a value from each provider and writes it straight into the activity's
 * protected fields. The static inject methods do the assignments and can be called on their own.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthActivity_MembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public AuthActivity_MembersInjector(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  public static MembersInjector<AuthActivity> create(
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new AuthActivity_MembersInjector(dialogFactoryProvider, sharedPreferencesManagerProvider);
  }

  /**
   * Each call takes new values from the providers. Whether they are shared instances depends on
   * how each provider is bound.
   */
  @Override
  public void injectMembers(AuthActivity instance) {
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
  }

  public static void injectDialogFactory(AuthActivity instance, DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectSharedPreferencesManager(
      AuthActivity instance, SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }
}
