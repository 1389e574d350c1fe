/*
 * Creates FeatureConfigurationImpl for the dependency-injection graph. get asks the Resources
 * provider for its value at call time and builds a new instance on every call, so each call
 * reloads every flag. create wraps a provider, and newInstance builds an instance directly from a
 * Resources object.
 */
package com.belritix.smartmansions.configuration;

import android.content.res.Resources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeatureConfigurationImpl_Factory implements Factory<FeatureConfigurationImpl> {
  private final Provider<Resources> resourcesProvider;

  public FeatureConfigurationImpl_Factory(Provider<Resources> resourcesProvider) {  
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public FeatureConfigurationImpl get() {  
    return newInstance(resourcesProvider.get());
  }

  public static FeatureConfigurationImpl_Factory create(Provider<Resources> resourcesProvider) {  
    return new FeatureConfigurationImpl_Factory(resourcesProvider);
  }

  public static FeatureConfigurationImpl newInstance(Resources resources) {
    return new FeatureConfigurationImpl(resources);
  }
}
