/*
 * Fills the three injected fields of DownloadTourActivity from Dagger providers. Each
 * injectMembers call asks every provider for a value and assigns the results in a fixed order:
 * feature configuration, shared preferences manager, asset manager util. The fields are protected,
 * so the static inject methods, which live in the same package, can set them one at a time.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadTourActivity_MembersInjector implements MembersInjector<DownloadTourActivity> {
  private final Provider<FeatureConfiguration> mFeaturesProvider;

  private final Provider<SharedPreferencesManager> mSharedPreferencesManagerProvider;

  private final Provider<AssetManagerUtil> assetManagerUtilProvider;

  public DownloadTourActivity_MembersInjector(
      Provider<FeatureConfiguration> mFeaturesProvider,
      Provider<SharedPreferencesManager> mSharedPreferencesManagerProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    this.mFeaturesProvider = mFeaturesProvider;
    this.mSharedPreferencesManagerProvider = mSharedPreferencesManagerProvider;
    this.assetManagerUtilProvider = assetManagerUtilProvider;
  }

  /**
   * This factory just wraps the three providers. No values are requested from them until
   * injectMembers runs.
   */
  public static MembersInjector<DownloadTourActivity> create(
      Provider<FeatureConfiguration> mFeaturesProvider,
      Provider<SharedPreferencesManager> mSharedPreferencesManagerProvider,
      Provider<AssetManagerUtil> assetManagerUtilProvider) {
    return new DownloadTourActivity_MembersInjector(
        mFeaturesProvider, mSharedPreferencesManagerProvider, assetManagerUtilProvider);
  }

  @Override
  public void injectMembers(DownloadTourActivity instance) {
    // Each provider's get is called on every injection, so whether two activities share an
    // instance depends on how that provider is scoped.
    injectMFeatures(instance, mFeaturesProvider.get());
    injectMSharedPreferencesManager(instance, mSharedPreferencesManagerProvider.get());
    injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
  }

  public static void injectMFeatures(
      DownloadTourActivity instance, FeatureConfiguration mFeatures) {
    instance.mFeatures = mFeatures;
  }

  public static void injectMSharedPreferencesManager(
      DownloadTourActivity instance, SharedPreferencesManager mSharedPreferencesManager) {
    instance.mSharedPreferencesManager = mSharedPreferencesManager;
  }

  public static void injectAssetManagerUtil(
      DownloadTourActivity instance, AssetManagerUtil assetManagerUtil) {
    instance.assetManagerUtil = assetManagerUtil;
  }
}
