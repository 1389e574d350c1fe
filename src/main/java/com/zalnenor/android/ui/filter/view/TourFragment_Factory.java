/*
 * Builds a fully populated TourFragment on each get(). It creates the fragment with its
 * no-argument constructor, then calls each of the six providers once and stores the values through
 * TourFragment_MembersInjector's static setters. The providers are kept from construction onward,
 * so every get() call produces a new fragment and queries all six providers again.
 */
package com.zalnenor.android.ui.filter.view;

import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.utils.DialogFactory;
import com.zalnenor.smartmansions.android.business.config.StartupFlowConfiguration;
import com.zalnenor.smartmansions.android.business.domain.utils.AssetManagerUtil;
import com.zalnenor.smartmansions.android.framework.presentation.AppConfigurationManager;
import com.zalnenor.smartmansions.android.framework.presentation.ViewModelFactory;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TourFragment_Factory implements Factory<TourFragment> {
  // Providers are stored unresolved; nothing is fetched until get() runs.
  private final Provider<AssetManagerUtil> assetManagerUtilProvider;

  private final Provider<DialogFactory> dialogFactoryProvider;

  private final Provider<StartupFlowConfiguration> startupFlowConfigurationProvider;

  private final Provider<GlideHelper> glideHelperProvider;

  private final Provider<AppConfigurationManager> appConfigurationManagerProvider;

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public TourFragment_Factory(Provider<AssetManagerUtil> assetManagerUtilProvider,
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

  @Override
  public TourFragment get() {
    // The fragment is built first and filled afterwards, so its constructor cannot rely on any of
    // these fields.
    TourFragment instance = newInstance();
    // Injection order matches injectMembers in TourFragment_MembersInjector. A provider that
    // throws leaves the later fields unset, and no fragment is returned.
    TourFragment_MembersInjector.injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
    TourFragment_MembersInjector.injectDialogFactory(instance, dialogFactoryProvider.get());
    TourFragment_MembersInjector.injectStartupFlowConfiguration(instance, startupFlowConfigurationProvider.get());
    TourFragment_MembersInjector.injectGlideHelper(instance, glideHelperProvider.get());
    TourFragment_MembersInjector.injectAppConfigurationManager(instance, appConfigurationManagerProvider.get());
    TourFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  // Static entry point that takes the same six providers in the constructor's order; the differing
  // Provider types make a swapped argument fail to compile.
  public static TourFragment_Factory create(Provider<AssetManagerUtil> assetManagerUtilProvider,
      Provider<DialogFactory> dialogFactoryProvider,
      Provider<StartupFlowConfiguration> startupFlowConfigurationProvider,
      Provider<GlideHelper> glideHelperProvider,
      Provider<AppConfigurationManager> appConfigurationManagerProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new TourFragment_Factory(assetManagerUtilProvider, dialogFactoryProvider, startupFlowConfigurationProvider, glideHelperProvider, appConfigurationManagerProvider, viewModelFactoryProvider);
  }

  // Bare construction with no injection; callers must then inject the members themselves, as get()
  // does.
  public static TourFragment newInstance() {
    return new TourFragment();
  }
}
