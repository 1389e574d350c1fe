/*
 * Gets SharedPreferences from ApplicationModule, which builds it from a SharedPreferencesManager
 * supplied through a Provider.
 */
package com.belritix.smartmansions.app.di;

import android.content.SharedPreferences;

import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final ApplicationModule module;

  /**
   * Asked for a manager on every get, so each call may pass a new manager to the module.
   */
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public ApplicationModule_ProvideSharedPreferencesFactory(ApplicationModule module,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.module = module;
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  /**
   * Pulls a manager first, then lets the module turn it into SharedPreferences.
   */
  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module, sharedPreferencesManagerProvider.get());
  }

  public static ApplicationModule_ProvideSharedPreferencesFactory create(ApplicationModule module,
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new ApplicationModule_ProvideSharedPreferencesFactory(module, sharedPreferencesManagerProvider);
  }

  /**
   * The module method must not return null; checkNotNull throws NullPointerException with the
   * given message, so callers can skip their own null check.
   */
  public static SharedPreferences provideSharedPreferences(ApplicationModule instance,
      SharedPreferencesManager sharedPreferencesManager) {
    return Preconditions.checkNotNull(instance.provideSharedPreferences(sharedPreferencesManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
