/*
 * Builds the dependencies for the Tulum app component and sets them on its activities and on one
 * fragment, with registration backed by FirebaseRegistration. A caller gets a component through
 * factory().create(context), and the context plus two module objects are the only state it keeps.
 * Each public inject method forwards to a private injectX helper, which asks getter methods for
 * each dependency and passes them to the matching MembersInjector. Nothing is cached between
 * calls, so getters that use new build a fresh object every time, even when two members of one
 * screen need the same type.
 */
package com.belritix.smartmansions.app.atg.di;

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
import com.belritix.smartmansions.app.di.ApplicationModule;
import com.belritix.smartmansions.app.di.ApplicationModule_ProvideDialogFactoryFactory;
import com.belritix.smartmansions.app.di.ApplicationModule_ProvideFeatureConfigurationFactory;
import com.belritix.smartmansions.app.di.ApplicationModule_ProvidePreferenceFileNameFactory;
import com.belritix.smartmansions.app.di.ApplicationModule_ProvideResourcesFactory;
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
import com.priretra.smartmansions.registration.firebase.FirebaseRegistration;
import com.priretra.smartmansions.registration.firebase.di.FirebaseRegistrationModule;
import com.priretra.smartmansions.registration.firebase.di.FirebaseRegistrationModule_ProvideRegistrationApiFactory;

import dagger.internal.Preconditions;

/**
 * Holds only the three final fields set at construction, so injecting one screen never changes
 * what another screen receives.
 */
public final class DaggerTulumApplicationComponent implements TulumApplicationComponent {
  /**
   * Supplies the dialog factory, feature configuration, Resources and preference file name through
   * its provide methods; it is created in Factory.create and never replaced.
   */
  private final ApplicationModule applicationModule;

  /**
   * Wraps a FirebaseRegistration into the RegistrationApi that screens receive.
   */
  private final FirebaseRegistrationModule firebaseRegistrationModule;

  /**
   * Context passed to create; it goes straight to SplashActivity and is also the source for
   * AssetManagerUtil, SharedPreferencesManager and Resources.
   */
  private final Context context;

  /**
   * Private, so instances come only from Factory.create, which has already rejected a null
   * context.
   */
  private DaggerTulumApplicationComponent(ApplicationModule applicationModuleParam,
      FirebaseRegistrationModule firebaseRegistrationModuleParam, Context contextParam) {
    this.context = contextParam;
    this.applicationModule = applicationModuleParam;
    this.firebaseRegistrationModule = firebaseRegistrationModuleParam;
  }

  /**
   * Each call returns a new Factory, and each create on it builds a separate component with its
   * own modules.
   */
  public static TulumApplicationComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements TulumApplicationComponent.Factory {
    @Override
    public TulumApplicationComponent create(Context context) {
      // Throws NullPointerException here on a null context, before any getter could be asked to
      // use it.
      Preconditions.checkNotNull(context);
      // Both modules are built with no arguments, so a caller cannot pass in its own module
      // objects.
      return new DaggerTulumApplicationComponent(new ApplicationModule(), new FirebaseRegistrationModule(), context);
    }
  }

  /**
   * Sets a dialog factory and a new SharedPreferencesManager, then returns the same instance it
   * was given.
   */
  private AuthActivity injectAuthActivity(AuthActivity instance) {
    AuthActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    AuthActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    return instance;
  }

  /**
   * Sets four members; the registration one builds a new FirebaseRegistration, which asks the
   * module for Resources again.
   */
  private AuthSplashActivity injectAuthSplashActivity(AuthSplashActivity instance) {
    AuthSplashActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    AuthSplashActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    AuthSplashActivity_MembersInjector.injectRegistration(instance, getRegistrationApi());
    AuthSplashActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * Feature configuration is set first; building it also reads Resources through the module.
   */
  private DownloadTourActivity injectDownloadTourActivity(DownloadTourActivity instance) {
    DownloadTourActivity_MembersInjector.injectMFeatures(instance, getFeatureConfiguration());
    DownloadTourActivity_MembersInjector.injectMSharedPreferencesManager(instance, getSharedPreferencesManager());
    DownloadTourActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * The only screen that receives the raw Context; it gets five members in total, including
   * registration and feature configuration.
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
   * This screen needs only the preferences manager.
   */
  private TourMapActivity injectTourMapActivity(TourMapActivity instance) {
    TourMapActivity_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    return instance;
  }

  /**
   * Sets four members; the feature configuration and the registration API each lead to a separate
   * getResources call.
   */
  private MainMenuFragment injectMainMenuFragment(MainMenuFragment instance) {
    MainMenuFragment_MembersInjector.injectSharedPreferencesManager(instance, getSharedPreferencesManager());
    MainMenuFragment_MembersInjector.injectFeatureSet(instance, getFeatureConfiguration());
    MainMenuFragment_MembersInjector.injectRegistration(instance, getRegistrationApi());
    MainMenuFragment_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    return instance;
  }

  /**
   * Sets only dialogs and registration, with no preferences or assets.
   */
  private SelectionHomeActivity injectSelectionHomeActivity(SelectionHomeActivity instance) {
    SelectionHomeActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    SelectionHomeActivity_MembersInjector.injectRegistration(instance, getRegistrationApi());
    return instance;
  }

  /**
   * The registration member is set last, after dialogs and assets.
   */
  private TourSelectionActivity injectTourSelectionActivity(TourSelectionActivity instance) {
    TourSelectionActivity_MembersInjector.injectDialogFactory(instance, ApplicationModule_ProvideDialogFactoryFactory.provideDialogFactory(applicationModule));
    TourSelectionActivity_MembersInjector.injectAssetManagerUtil(instance, getAssetManagerUtil());
    TourSelectionActivity_MembersInjector.injectRegistrationApi(instance, getRegistrationApi());
    return instance;
  }

  /**
   * Builds a new AssetManagerUtil around the component's context on every call.
   */
  private AssetManagerUtil getAssetManagerUtil() {
    return new AssetManagerUtil(context);
  }

  /**
   * Chain: getResources, then a new FeatureConfigurationImpl, then the module's
   * provideFeatureConfiguration; checkNotNull throws if the module returns null.
   */
  private FeatureConfiguration getFeatureConfiguration() {
    return ApplicationModule_ProvideFeatureConfigurationFactory.provideFeatureConfiguration(applicationModule, getFeatureConfigurationImpl());
  }

  private FeatureConfigurationImpl getFeatureConfigurationImpl() {
    return new FeatureConfigurationImpl(getResources());
  }

  /**
   * Asks the module for Resources on every call, for example twice while injecting
   * MainMenuFragment, once for the feature configuration and once for the registration.
   */
  private Resources getResources() {
    return ApplicationModule_ProvideResourcesFactory.provideResources(applicationModule, context);
  }

  /**
   * The preference file name must be non-null, or checkNotNull throws; a new manager is built per
   * call, so each screen holds its own instance.
   */
  private SharedPreferencesManager getSharedPreferencesManager() {
    return new SharedPreferencesManager(context, ApplicationModule_ProvidePreferenceFileNameFactory.providePreferenceFileName(applicationModule));
  }

  /**
   * Passes a new FirebaseRegistration to the module, which may wrap or return it; a null result
   * throws.
   */
  private RegistrationApi getRegistrationApi() {
    return FirebaseRegistrationModule_ProvideRegistrationApiFactory.provideRegistrationApi(firebaseRegistrationModule, getFirebaseRegistration());
  }

  /**
   * Built from Resources, which the module derives from the stored context.
   */
  private FirebaseRegistration getFirebaseRegistration() {
    return new FirebaseRegistration(getResources());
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
