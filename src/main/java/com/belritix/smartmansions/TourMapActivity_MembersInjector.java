/*
 * Sets a TourMapActivity's protected sharedPreferencesManager field, taking a new value from the
 * provider on each injectMembers call.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TourMapActivity_MembersInjector implements MembersInjector<TourMapActivity> {
  private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;

  public TourMapActivity_MembersInjector(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
  }

  public static MembersInjector<TourMapActivity> create(
      Provider<SharedPreferencesManager> sharedPreferencesManagerProvider) {
    return new TourMapActivity_MembersInjector(sharedPreferencesManagerProvider);
  }

  @Override
  public void injectMembers(TourMapActivity instance) {
    // The static helper below also lets the field be set without an injector instance.
    injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
  }

  public static void injectSharedPreferencesManager(
      TourMapActivity instance, SharedPreferencesManager sharedPreferencesManager) {
    instance.sharedPreferencesManager = sharedPreferencesManager;
  }
}
