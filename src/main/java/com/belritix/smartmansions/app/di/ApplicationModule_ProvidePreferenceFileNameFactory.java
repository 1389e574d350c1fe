/*
 * Supplies the preference file name from ApplicationModule for building SharedPreferencesManager.
 */
package com.belritix.smartmansions.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvidePreferenceFileNameFactory implements Factory<String> {
  private final ApplicationModule module;

  public ApplicationModule_ProvidePreferenceFileNameFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return providePreferenceFileName(module);
  }

  public static ApplicationModule_ProvidePreferenceFileNameFactory create(ApplicationModule module) {
    return new ApplicationModule_ProvidePreferenceFileNameFactory(module);
  }

  /**
   * Throws NullPointerException if the module returns null, so the manager is never built with a
   * null name.
   */
  public static String providePreferenceFileName(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance.providePreferenceFileName(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
