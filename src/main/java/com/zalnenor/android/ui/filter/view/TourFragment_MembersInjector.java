/*
 * Fills the six dependency fields of an already created TourFragment from stored providers.
 * injectMembers calls one static setter per field, and TourFragment_Factory uses those same
 * setters when it builds a fragment itself. Because the setters assign the fields directly,
 * TourFragment must keep those fields visible within this package.
 */
package com.zalnenor.android.ui.filter.view;

import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.utils.DialogFactory;
import com.zalnenor.smartmansions.android.business.config.StartupFlowConfiguration;
import com.zalnenor.smartmansions.android.business.domain.utils.AssetManagerUtil;
import com.zalnenor.smartmansions.android.framework.presentation.AppConfigurationManager;
import com.zalnenor.smartmansions.android.framework.presentation.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("QualifierInjection")
public final class TourFragment_MembersInjector implements MembersInjector<TourFragment> {
  /**
   * Each provider is queried only when injectMembers runs, once per field on each call.
   */
  private final Provider<AssetManagerUtil> assetManagerUtilProvider;

  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<StartupFlowConfiguration> startupFlowConfigurationProvider;

  private final Provider<GlideHelper> glideHelperProvider;

  private final Provider<AppConfigurationManager> appConfigurationManagerProvider;

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public TourFragment_MembersInjector(Provider<AssetManagerUtil> assetManagerUtilProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<StartupFlowConfiguration> startupFlowConfigurationProvider,
      Provider<GlideHelper> glideHelperProvider,
      Provider<AppConfigurationManager> appConfigurationManagerProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.assetManagerUtilProvider = assetManagerUtilProvider;
    this.dialogFactoryProvider = dialogFactoryProvider;
    this.startupFlowConfigurationProvider = startupFlowConfigurationProvider;
    this.glideHelperProvider = glideHelperProvider;
    this.appConfigurationManagerProvider = appConfigurationManagerProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  /**
   * Returns the interface type, so callers depend only on MembersInjector; the arguments follow
   * the constructor's order.
   */
  public static MembersInjector<TourFragment> create(
      Provider<AssetManagerUtil> assetManagerUtilProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<StartupFlowConfiguration> startupFlowConfigurationProvider,
      Provider<GlideHelper> glideHelperProvider,
      Provider<AppConfigurationManager> appConfigurationManagerProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new TourFragment_MembersInjector(assetManagerUtilProvider, dialogFactoryProvider, startupFlowConfigurationProvider, glideHelperProvider, appConfigurationManagerProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(TourFragment instance) {
    // The order matches TourFragment_Factory.get(); if one provider throws, the fields after it
    // keep their previous values.
    injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
    injectDialogFactory(instance, dialogFactoryProvider.get());
    injectStartupFlowConfiguration(instance, startupFlowConfigurationProvider.get());
    injectGlideHelper(instance, glideHelperProvider.get());
    injectAppConfigurationManager(instance, appConfigurationManagerProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectAssetManagerUtil(TourFragment instance,
      AssetManagerUtil assetManagerUtil) {
    // A plain field write with no null check, so a null from a provider is stored as null.
    instance.assetManagerUtil = assetManagerUtil;
  }

  public static void injectDialogFactory(TourFragment instance, DialogFactory dialogFactory) {
    instance.dialogFactory = dialogFactory;
  }

  public static void injectStartupFlowConfiguration(TourFragment instance,
      StartupFlowConfiguration startupFlowConfiguration) {
    instance.startupFlowConfiguration = startupFlowConfiguration;
  }

  public static void injectGlideHelper(TourFragment instance, GlideHelper glideHelper) {
    instance.glideHelper = glideHelper;
  }

  public static void injectAppConfigurationManager(TourFragment instance,
      AppConfigurationManager appConfigurationManager) {
    instance.appConfigurationManager = appConfigurationManager;
  }

  public static void injectViewModelFactory(TourFragment instance,
      ViewModelFactory viewModelFactory) {
    // Static setters like this one let the factory inject fields without creating an injector
    // instance.
    instance.viewModelFactory = viewModelFactory;
  }
}
