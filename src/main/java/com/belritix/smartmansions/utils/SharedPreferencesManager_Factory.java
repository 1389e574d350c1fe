/*
 * Dagger factory that makes SharedPreferencesManager instances: get builds a new manager on each
 * call from the current provider values, with no caching. create wraps the two providers.
 * newInstance skips providers and calls the constructor directly.
 */
package com.belritix.smartmansions.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharedPreferencesManager_Factory
    implements Factory<SharedPreferencesManager> {
  private final Provider<Context> contextProvider;

  private final Provider<String> preferenceFileNameProvider;

  public SharedPreferencesManager_Factory(
      Provider<Context> contextProvider, Provider<String> preferenceFileNameProvider) {
    this.contextProvider = contextProvider;
    this.preferenceFileNameProvider = preferenceFileNameProvider;
  }

  @Override
  public SharedPreferencesManager get() {
    // Both providers are queried again on each call.
    return newInstance(contextProvider.get(), preferenceFileNameProvider.get());
  }

  public static SharedPreferencesManager_Factory create(
      Provider<Context> contextProvider, Provider<String> preferenceFileNameProvider) {
    return new SharedPreferencesManager_Factory(contextProvider, preferenceFileNameProvider);
  }

  public static SharedPreferencesManager newInstance(Context context, String preferenceFileName) {
    return new SharedPreferencesManager(context, preferenceFileName);
  }
}
