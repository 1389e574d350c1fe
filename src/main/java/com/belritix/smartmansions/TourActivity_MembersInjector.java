/*
 * Fills three fields of a TourActivity from providers. The constructor, or the static create
 * factory, keeps one provider for each field. Later, injectMembers takes one value from each
 * provider and stores it through the matching static inject method. Those fields must not be
 * private, because this class writes them directly from the same package.
 */
package com.belritix.smartmansions;

import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.SharedPreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TourActivity_MembersInjector implements MembersInjector<TourActivity> {
	private final Provider<DialogFactory> dialogFactoryProvider;
	private final Provider<SharedPreferencesManager> sharedPreferencesManagerProvider;
	private final Provider<AssetManagerUtil> assetManagerUtilProvider;

	public TourActivity_MembersInjector(Provider<DialogFactory> dialogFactoryProvider,
			Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
			Provider<AssetManagerUtil> assetManagerUtilProvider) {
		this.dialogFactoryProvider = dialogFactoryProvider;
		this.sharedPreferencesManagerProvider = sharedPreferencesManagerProvider;
		this.assetManagerUtilProvider = assetManagerUtilProvider;
	}

	/**
	 * Does the same as the constructor, but lets callers build the injector without naming this
	 * class's constructor.
	 */
	public static MembersInjector<TourActivity> create(
			Provider<DialogFactory> dialogFactoryProvider,
			Provider<SharedPreferencesManager> sharedPreferencesManagerProvider,
			Provider<AssetManagerUtil> assetManagerUtilProvider) {
		return new TourActivity_MembersInjector(dialogFactoryProvider, sharedPreferencesManagerProvider,
				assetManagerUtilProvider);
	}

	@Override
	public void injectMembers(TourActivity instance) {
		// Each get call runs during injection, not at construction time, so providers are asked
		// for values only when an activity is being filled.
		injectDialogFactory(instance, dialogFactoryProvider.get());
		injectSharedPreferencesManager(instance, sharedPreferencesManagerProvider.get());
		injectAssetManagerUtil(instance, assetManagerUtilProvider.get());
	}

	/**
	 * Because these setters are static, a caller can set one field with a ready value and skip the
	 * providers.
	 */
	public static void injectDialogFactory(TourActivity instance, DialogFactory dialogFactory) {
		instance.dialogFactory = dialogFactory;
	}

	public static void injectSharedPreferencesManager(TourActivity instance, SharedPreferencesManager sharedPreferencesManager) {
		instance.sharedPreferencesManager = sharedPreferencesManager;
	}

	public static void injectAssetManagerUtil(TourActivity instance, AssetManagerUtil assetManagerUtil) {
		instance.assetManagerUtil = assetManagerUtil;
	}
}
