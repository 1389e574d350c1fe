/*
 * Fills the injectable fields of a TourSelectionActivity: the dialog factory, the asset manager
 * utility and the registration API. injectMembers() pulls one object from each of the three
 * providers held since construction. It writes each object into the matching field through the
 * static inject methods, which callers can also use alone with objects they already have. These
 * static setters assign directly and do not check for null.
 */
package com.zalnenor.android.ui.tour.selection.view;

import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TourSelectionActivity_MembersInjector implements MembersInjector<TourSelectionActivity> {
    private final Provider<DialogFactory> dialogFactoryProvider;

    private final Provider<AssetManagerUtil> assetManagerUtilProvider;

    private final Provider<RegistrationApi> registrationApiProvider;

    public TourSelectionActivity_MembersInjector(Provider<DialogFactory> dialogFactoryProvider,
                                                 Provider<AssetManagerUtil> assetManagerUtilProvider,
                                                 Provider<RegistrationApi> registrationApiProvider) {
        this.dialogFactoryProvider = dialogFactoryProvider;
        this.assetManagerUtilProvider = assetManagerUtilProvider;
        this.registrationApiProvider = registrationApiProvider;
    }

    public static MembersInjector<TourSelectionActivity> create(Provider<DialogFactory> dialogFactoryProvider,
                                                                Provider<AssetManagerUtil> assetManagerUtilProvider,
                                                                Provider<RegistrationApi> registrationApiProvider) {
        return new TourSelectionActivity_MembersInjector(dialogFactoryProvider,
                assetManagerUtilProvider,
                registrationApiProvider);
    }

    @Override
    public void injectMembers(TourSelectionActivity instance) {
        // Fields are set in this order. Each provider is asked once per injectMembers() call, so
        // injecting two activities may give them separate objects, depending on each provider's
        // scoping.
        injectDialogFactory(instance, dialogFactoryProvider.get());
        injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
        injectRegistrationApi(instance, registrationApiProvider.get());
    }

    public static void injectDialogFactory(TourSelectionActivity instance, DialogFactory dialogFactory) {
        instance.dialogFactory = dialogFactory;
    }

    public static void injectAssetManagerUtil(TourSelectionActivity instance, AssetManagerUtil assetManager) {
        instance.assetManagerUtil = assetManager;
    }

    /**
     * The static setters write straight into fields of the activity, so those fields must be
     * visible to this package and not private.
     */
    public static void injectRegistrationApi(TourSelectionActivity instance, RegistrationApi registrationApi) {
        instance.registrationApi = registrationApi;
    }
}
