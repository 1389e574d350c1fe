/*
 * Gives the component a FeatureConfiguration by passing a FeatureConfigurationImpl to
 * ApplicationModule.provideFeatureConfiguration, and checks that the result is non-null.
 */
package com.belritix.smartmansions.app.di;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideFeatureConfigurationFactory implements Factory<FeatureConfiguration> {
  private final ApplicationModule module;

  /**
   * Read lazily: get pulls a new value on each call instead of holding one impl.
   */
  private final Provider<FeatureConfigurationImpl> featureConfigurationImplProvider;

  public ApplicationModule_ProvideFeatureConfigurationFactory(ApplicationModule module,
      Provider<FeatureConfigurationImpl> featureConfigurationImplProvider) {
    this.module = module;
    this.featureConfigurationImplProvider = featureConfigurationImplProvider;
  }

  /**
   * Each call asks the provider again, so repeated gets can hand different impl objects to the
   * module.
   */
  @Override
  public FeatureConfiguration get() {
    return provideFeatureConfiguration(module, featureConfigurationImplProvider.get());
  }

  public static ApplicationModule_ProvideFeatureConfigurationFactory create(ApplicationModule module,
      Provider<FeatureConfigurationImpl> featureConfigurationImplProvider) {
    return new ApplicationModule_ProvideFeatureConfigurationFactory(module, featureConfigurationImplProvider);
  }

  /**
   * Used directly by the components with an impl already built; a null module result throws
   * NullPointerException with the given message.
   */
  public static FeatureConfiguration provideFeatureConfiguration(ApplicationModule instance,
      FeatureConfigurationImpl featureConfigurationImpl) {
    return Preconditions.checkNotNull(instance.provideFeatureConfiguration(featureConfigurationImpl), "Cannot return null from a non-@Nullable @Provides method");
  }
}
