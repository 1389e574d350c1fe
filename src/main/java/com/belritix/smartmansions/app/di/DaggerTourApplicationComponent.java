/*
 * Builds dependencies for the Tour app component and sets them on the same screens as the Tulum
 * component, but its registration is a NopRegistrationApi instead of a Firebase one. Callers use
 * factory().create(context), and the component keeps only the context and two module objects. Each
 * inject method forwards to a private helper that fetches dependencies from getter methods and
 * passes them to MembersInjector calls. Getters cache nothing, so each injection builds its own
 * preferences manager, asset helper and registration object.
 */
package com.belritix.smartmansions.app.di;

import android.content.Context;
import android.content.res.Resources;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.AuthActivity_MembersInjector;
import com.belritix.smartmansions.AuthSplashActivity;
import com.belritix.smartmansions.AuthSplashActivity_MembersInjector;
import com.belritix.smartmansions.DownloadTourActivity;
import com.belritix.smartmansions.DownloadTourActivity_MembersInjector;
import com.belritix.smartmansions.SplashActivity;
import com.belritix.smartmansions.SplashActivity_MembersInjector;
import com.belritix.smartmansions.SubstopActivity;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourActivity_MembersInjector;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.TourMapActivity_MembersInjector;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment_MembersInjector;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity_MembersInjector;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity_MembersInjector;
import com.priretra.smartmansions.registration.api.RegistrationApi;
import com.priretra.smartmansions.registration.api.nop.NopRegistrationApi;
import com.priretra.smartmansions.registration.api.nop.di.NopRegistrationModule;
import com.priretra.smartmansions.registration.api.nop.di.NopRegistrationModule_ProvideRegistrationApiFactory;

import dagger.internal.Preconditions;

/**
 * The only state is the three final fields, set once, so screens injected at different times get
 * independently built objects.
 */
public final class DaggerTourApplicationComponent implements TourApplicationComponent {
  private final ApplicationModule applicationModule;

  /**
   * Turns the NopRegistrationApi built in getRegistrationApi into the RegistrationApi given to
   * screens.
   */
  private final NopRegistrationModule nopRegistrationModule;

  /**
   * Context passed to create; it is given to SplashActivity and used to build AssetManagerUtil,
   * SharedPreferencesManager and Resources.
   */
  private final Context context;

  /**
   * Private, so construction goes only through Factory.create after the null check.
   */
  private DaggerTourApplicationComponent(ApplicationModule applicationModuleParam,
      NopRegistrationModule nopRegistrationModuleParam, Context contextParam) {
    this.context = contextParam;
    this.applicationModule = applicationModuleParam;
    this.nopRegistrationModule = nopRegistrationModuleParam;
  }

  /**
   * Each call returns a new Factory; each create builds a separate component.
   */
  public static TourApplicationComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements TourApplicationComponent.Factory {
    @Override
    public TourApplicationComponent create(Context context) {
      // A null context throws NullPointerException here instead of during a later injection.
      Preconditions.checkNotNull(context);
      // Modules are built fresh with no arguments, so callers cannot choose them.
      return new DaggerTourApplicationComponent(new ApplicationModule(), new NopRegistrationModule(), context);
    }
  }

  private AuthActivity injectAuthActivity(AuthActivity instance) {
    AuthActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    AuthActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    return instance;
  }

  /**
   * Sets four members; unlike the Tulum component, the registration member needs no Resources
   * here.
   */
  private AuthSplashActivity injectAuthSplashActivity(AuthSplashActivity instance) {
    AuthSplashActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    AuthSplashActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    AuthSplashActivity_MembersInjector.injectRegistration(instance, getRegistrationApi());
    AuthSplashActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * Only the feature configuration touches Resources in this injection.
   */
  private DownloadTourActivity injectDownloadTourActivity(DownloadTourActivity instance) {
    DownloadTourActivity_MembersInjector.injectMFeatures(instance, getFeatureConfiguration());
    DownloadTourActivity_MembersInjector.injectMSharedPreferencesManager(instance, getSharedPreferencesManager());
    DownloadTourActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * The raw Context is set only on this screen, along with four other members.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivity_MembersInjector.injectContext(instance, context);
    SplashActivity_MembersInjector.injectFeatureConfiguration(instance, getFeatureConfiguration());
    SplashActivity_MembersInjector.injectSharedPreferences(instance, getSharedPreferencesManager());
    SplashActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    SplashActivity_MembersInjector.injectRegistration(instance, getRegistrationApi());
    return instance;
  }

  private TourActivity injectTourActivity(TourActivity instance) {
    TourActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    TourActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    TourActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * This screen receives only the preferences manager.
   */
  private TourMapActivity injectTourMapActivity(TourMapActivity instance) {
    TourMapActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    return instance;
  }

  /**
   * Sets four members; getResources runs once here, for the feature configuration alone.
   */
  private MainMenuFragment injectMainMenuFragment(MainMenuFragment instance) {
    MainMenuFragment_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    MainMenuFragment_MembersInjector.injectFeatureSet(instance, getFeatureConfiguration());
    MainMenuFragment_MembersInjector.injectRegistration(instance, getRegistrationApi());
    MainMenuFragment_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * Sets only dialogs and the no-op registration API.
   */
  private SelectionHomeActivity injectSelectionHomeActivity(SelectionHomeActivity instance) {
    SelectionHomeActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    SelectionHomeActivity_MembersInjector.injectRegistration(instance, getRegistrationApi());
    return instance;
  }

  private TourSelectionActivity injectTourSelectionActivity(TourSelectionActivity instance) {
    TourSelectionActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    TourSelectionActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    TourSelectionActivity_MembersInjector.injectRegistrationApi(instance, getRegistrationApi());
    return instance;
  }

  /**
   * A new AssetManagerUtil around the stored context on each call.
   */
  private AssetManagerUtil getAssetManagerUtil() {
    return new AssetManagerUtil(context);
  }

  /**
   * Builds a FeatureConfigurationImpl from Resources, then lets the module turn it into
   * FeatureConfiguration; a null result throws.
   */
  private FeatureConfiguration getFeatureConfiguration() {
    return ApplicationModule_ProvideFeatureConfigurationFactory.provideFeatureConfiguration(applicationModule, getFeatureConfigurationImpl());
  }

  private FeatureConfigurationImpl getFeatureConfigurationImpl() {
    return new FeatureConfigurationImpl(getResources());
  }

  /**
   * The module derives Resources from the context on each call.
   */
  private Resources getResources() {
    return ApplicationModule_ProvideResourcesFactory.provideResources(applicationModule, context);
  }

  /**
   * The file name comes from the module and must be non-null; each call builds a new manager.
   */
  private SharedPreferencesManager getSharedPreferencesManager() {
    return new SharedPreferencesManager(context, ApplicationModule_ProvidePreferenceFileNameFactory.providePreferenceFileName(applicationModule));
  }

  /**
   * Builds a new NopRegistrationApi with no arguments and passes it through the module;
   * checkNotNull rejects a null result.
   */
  private RegistrationApi getRegistrationApi() {
    return NopRegistrationModule_ProvideRegistrationApiFactory.provideRegistrationApi(nopRegistrationModule, new NopRegistrationApi());
  }

  @Override
  public void inject(AuthActivity activity) {
    injectAuthActivity(activity);
  }

  @Override
  public void inject(AuthSplashActivity activity) {
    injectAuthSplashActivity(activity);
  }

  @Override
  public void inject(DownloadTourActivity activity) {
    injectDownloadTourActivity(activity);
  }

  @Override
  public void inject(SplashActivity activity) {
    injectSplashActivity(activity);
  }

  /**
   * Empty body: this component sets no members on SubstopActivity.
   */
  @Override
  public void inject(SubstopActivity activity) {
  }

  @Override
  public void inject(TourActivity activity) {
    injectTourActivity(activity);
  }

  @Override
  public void inject(TourMapActivity activity) {
    injectTourMapActivity(activity);
  }

  @Override
  public void inject(MainMenuFragment fragment) {
    injectMainMenuFragment(fragment);
  }

  @Override
  public void inject(SelectionHomeActivity activity) {
    injectSelectionHomeActivity(activity);
  }

  @Override
  public void inject(TourSelectionActivity activity) {
    injectTourSelectionActivity(activity);
  }
}
