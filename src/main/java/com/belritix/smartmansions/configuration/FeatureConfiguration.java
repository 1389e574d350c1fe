/*
 * Read-only set of feature switches. Most methods are named booleans for menu entries and
 * features, while get, getInt and isOn look a value up by key for switches without a dedicated
 * method. The interface fixes no defaults, so every answer depends on the implementation;
 * FloorMapActivity, for example, asks isSlidingMenuEnabled to decide whether the sliding menu is
 * set up.
 */
package com.belritix.smartmansions.configuration;

/**
 * Feature switches of the app, read from its resources.
 */
public interface FeatureConfiguration {

    Object get(String key);

    int getInt(String key);

    String getLogFileName();

    boolean isAboutUsMenuEnabled();

    boolean isAdsEnabled();

    boolean isAppContentEmbedded();

    boolean isAutoPlayAudioEnabled();

    boolean isAutoPlayNextAudioEnabled();

    boolean isAutoTourDownloadEnabled();

    boolean isAutoTourNavigationEnabled();

    boolean isCallMenuEnabled();

    boolean isChatMenuEnabled();

    boolean isCityGuideMenuEnabled();

    boolean isConcatCopyrightToTranscript();

    boolean isDecideTourMenuEnabled();

    boolean isDisabledResourcesMenuEnabled();

    boolean isDisplayFloorMapFirst();

    boolean isDonateNowMenuEnabled();

    boolean isDownloadMenuEnabled();

    boolean isEventsMenuEnabled();

    boolean isExploreMenuEnabled();

    boolean isExtraInfoMenuEnabled();

    boolean isFeedbackMenuEnabled();

    boolean isFileDebugEnabled();

    boolean isGettingHereMenuEnabled();

    boolean isJoinAndSupportMenuEnabled();

    boolean isKmlLineFeatureEnabled();

    boolean isLandsOnDownloadScreenEnabled();

    boolean isLocalDebugEnabled();

    boolean isLogoutMenuEnabled();

    boolean isOn(String key);

    boolean isMapMenuEnabled();

    boolean isMapsFeatureEnabled();

    boolean isNewportMenuEnabled();

    boolean isOfficeMenuEnabled();

    boolean isPasswordFeatureEnabled();

    boolean isRateUsMenuEnabled();

    boolean isRedeemTourEnabled();

    boolean isRestaurantsMenuEnabled();

    boolean isSeniorResourcesMenuEnabled();

    boolean isShareMenuEnabled();

    boolean isSlidingMenuEnabled();

    boolean isTourMenuEnabled();

    boolean isTourReferenceMenuEnabled();

    boolean shouldShowPermissionExplanationDialog();
}
