/*
 * Supplies AssetManagerUtil to the dependency-injection graph. get() takes a Context from the
 * provider on each call and builds a new AssetManagerUtil, so every request yields a fresh
 * instance. create and newInstance are static ways to build the factory or an instance directly.
 */
package com.belritix.smartmansions.utils;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssetManagerUtil_Factory implements Factory<AssetManagerUtil> {
  private final Provider<Context> contextProvider;

  public AssetManagerUtil_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AssetManagerUtil get() {
    return newInstance(contextProvider.get());
  }

  public static AssetManagerUtil_Factory create(Provider<Context> contextProvider) {
    return new AssetManagerUtil_Factory(contextProvider);
  }

  public static AssetManagerUtil newInstance(Context context) {
    return new AssetManagerUtil(context);
  }
}
