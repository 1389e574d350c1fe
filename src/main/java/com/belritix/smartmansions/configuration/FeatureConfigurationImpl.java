/*
 * Loads a fixed set of boolean feature flags and one string, the log file name, from Android
 * resources into a single map, once, when the object is built. After that the map is only read:
 * every flag getter passes its key to isOn, which casts the value to Boolean and turns a missing
 * key into false, while get returns the raw value or null. The constructor must finish load before
 * any getter is called, and no code shown here writes to the map afterwards. A new instance is
 * therefore the only way to pick up changed resource values.
 */
package com.belritix.smartmansions.configuration;

import android.content.res.Resources;

import com.belritix.smartmansions.R;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class FeatureConfigurationImpl implements FeatureConfiguration {

    private static final String TAG = FeatureConfigurationImpl.class.getSimpleName();

    /**
     * Keyed by the literal strings written in load; a getter's key must match one of them
     * character for character, or isOn quietly returns false instead of failing.
     */
    private Map<String, Object> values;

    @Inject
    public FeatureConfigurationImpl(final Resources resources) {

        // The map has to exist before load runs, since load writes straight into it; reversing
        // these two steps would throw a NullPointerException on the first put.
        values = new HashMap<String, Object>();

        // Values are copied out of Resources only here, so a resource change after construction is
        // not seen by this instance.
        load(resources);
    }

    @Override
    public Object get(final String key) {
    	
    	// An absent key returns null, the same as a plain map lookup would, so callers cannot tell
    	// a missing key from a stored null.
    	if(values.containsKey(key)) {
    		return values.get(key);
    	}

    	return null;
    }

    @Override
    public int getInt(final String key) {
        // The stored value is unboxed to int, so the key must map to an Integer: an absent key
        // gives null and unboxing throws NullPointerException, and a Boolean or String value
        // throws ClassCastException.
        return (Integer) get(key);
    }

    @Override
    public String getLogFileName() {
        // Reads the string stored from R.string.log_file_name, the only entry in load that is not
        // a boolean.
        return (String) get("log_file_name");
    }

	@Override
	public boolean isAboutUsMenuEnabled() {
		// Like every flag getter below, this hands a fixed key to isOn, so a key that load never
		// stored reads as false rather than raising an error.
		return isOn("enable_about_us_menu");
	}

	@Override
	public boolean isAdsEnabled() {
		return isOn("enable_ads_feature");
	}


	@Override
	public boolean isAppContentEmbedded() {
		return isOn("app_content_embedded");
	}
	
	@Override
	public boolean isAutoPlayAudioEnabled() {
		return isOn("tour_auto_play_audio_enabled");
	}
	
	@Override
	public boolean isAutoPlayNextAudioEnabled() {
		return isOn("tour_auto_play_next_audio_enabled");
	}

	@Override
	public boolean isAutoTourDownloadEnabled() {
		return isOn("tour_auto_download_enabled");
	}

	@Override
	public boolean isAutoTourNavigationEnabled() {
		return isOn("auto_navigate_to_tour_enabled");
	}
	   
    @Override
    public boolean isCallMenuEnabled() {
        return isOn("enable_call_menu");
    }

    @Override
    public boolean isChatMenuEnabled() {
        return isOn("enable_chat_menu");
    }

    @Override
	public boolean isCityGuideMenuEnabled() {
		return isOn("enable_city_guide_menu");
	}

	@Override
	public boolean isConcatCopyrightToTranscript() {
		return isOn("concat_copyright_to_transcript");
	}

	@Override
	public boolean isDecideTourMenuEnabled() {
		return isOn("enable_decide_tour_menu");
	}

	@Override
	public boolean isDisabledResourcesMenuEnabled() {
		return isOn("enable_disabled_resources_menu");
	}

	@Override
	public boolean isDisplayFloorMapFirst() {
		return isOn("display_floor_map_first");
	}
	
	@Override
	public boolean isDonateNowMenuEnabled() {
		return isOn("enable_donate_now_menu");
	}

	@Override
	public boolean isDownloadMenuEnabled() {
		return isOn("enable_download_menu");
	}

    @Override
    public boolean isEventsMenuEnabled() {
        return isOn("enable_events_menu");
    }

    @Override
    public boolean isExploreMenuEnabled() {
        return isOn("enable_explore_menu");
    }

    @Override
    public boolean isExtraInfoMenuEnabled() {
        return isOn("enable_extra_info_menu");
    }

    @Override
	public boolean isFeedbackMenuEnabled() {
		return isOn("enable_feedback_menu");
	}

	@Override
	public boolean isFileDebugEnabled() {
		return isOn("enable_file_debug");
	}

	@Override
    public boolean isGettingHereMenuEnabled() {
        return isOn("enable_getting_here_menu");
    }

    @Override
	public boolean isJoinAndSupportMenuEnabled() {
		return isOn("enable_joint_support_menu");
	}

	@Override
	public boolean isKmlLineFeatureEnabled() {
		// Reads the key enable_kxml_directions_feature, which load fills from the boolean resource
		// of the same name.
		return isOn("enable_kxml_directions_feature");
	}
	
	@Override
	public boolean isLandsOnDownloadScreenEnabled() {
		return isOn("enable_lands_on_download_screen");
	}
	
	@Override
    public boolean isLocalDebugEnabled() {
		return isOn("enable_local_debug");
	}

    @Override
    public boolean isLogoutMenuEnabled() {
        return isOn("enable_logout_menu");
    }

    @Override
    public boolean isOn(String key) {

    	// The cast throws ClassCastException if the key holds a non-Boolean; for example,
    	// isOn("log_file_name") fails on its String value.
    	Boolean result = (Boolean) get(key);
    	
    	// A null result, which means the key is absent, becomes false; for example,
    	// isOn("no_such_key") returns false.
    	return result != null ? result : false; 
    }

    @Override
    public boolean isMapMenuEnabled() {
        return isOn("enable_maps_menu");
    }

	@Override
	public boolean isMapsFeatureEnabled() {
		return isOn("enable_maps_feature");
    }

	  @Override
	    public boolean isNewportMenuEnabled() {
	        return isOn("enable_newport_menu");
	    }
	
	@Override
	public boolean isOfficeMenuEnabled() {
		return isOn("enable_office_menu");
	}

	@Override
	public boolean isPasswordFeatureEnabled() {
		return isOn("enable_password_feature");
	}

	@Override
	public boolean isRateUsMenuEnabled() {
		return isOn("enable_rate_us");
	}
	
	@Override
	public boolean isRedeemTourEnabled() {
		return isOn("enable_redeem_feature");
	}

	@Override
    public boolean isRestaurantsMenuEnabled() {
        return isOn("enable_restaurants_menu");
    }

	@Override
	public boolean isSeniorResourcesMenuEnabled() {
		return isOn("enable_senior_resources_menu");
	}

	@Override
    public boolean isShareMenuEnabled() {
        return isOn("enable_share_menu");
    }

    @Override
    public boolean isSlidingMenuEnabled() {
        return isOn("enable_sliding_menu");
    }

	@Override
	public boolean isTourMenuEnabled() {
		return isOn("enable_tour_menu");
	}

	@Override
	public boolean isTourReferenceMenuEnabled() {
		return isOn("enable_tour_reference_menu");
	}

    /*
     * loads all customizable features --- from resource file --- using
     * Map<String, Object> --- of String, Object pair --- where String is the
     * feature and Object is state of value
     */
    private void load(final Resources resources) {

        // Each put reads one boolean resource. Resources.getBoolean throws
        // Resources.NotFoundException if that resource is missing, and the exception leaves the
        // constructor, so no instance is created. The keys enable_directions_feature and
        // enable_set_feature have no dedicated getter in this class and can be read only through
        // isOn or get.
        values.put("app_content_embedded", resources.getBoolean(R.bool.app_content_embedded));
        values.put("tour_auto_download_enabled", resources.getBoolean(R.bool.tour_auto_download_enabled));
        values.put("tour_auto_play_audio_enabled", resources.getBoolean(R.bool.tour_auto_play_audio_enabled));
        values.put("auto_navigate_to_tour_enabled", resources.getBoolean(R.bool.auto_navigate_to_tour_enabled));
        values.put("concat_copyright_to_transcript", resources.getBoolean(R.bool.concat_copyright_to_transcript));
        values.put("enable_local_debug", resources.getBoolean(R.bool.enable_local_debug));
        values.put("enable_file_debug", resources.getBoolean(R.bool.enable_file_debug));
        values.put("enable_tour_menu", resources.getBoolean(R.bool.enable_tour_menu));
        values.put("enable_download_menu", resources.getBoolean(R.bool.enable_download_menu));
        values.put("enable_share_menu", resources.getBoolean(R.bool.enable_share_menu));
        values.put("enable_feedback_menu", resources.getBoolean(R.bool.enable_feedback_menu));
        values.put("enable_explore_menu", resources.getBoolean(R.bool.enable_explore_menu));
        values.put("enable_events_menu", resources.getBoolean(R.bool.enable_events_menu));
        values.put("enable_about_us_menu", resources.getBoolean(R.bool.enable_about_us_menu));
        values.put("enable_getting_here_menu", resources.getBoolean(R.bool.enable_getting_here_menu));
        values.put("enable_joint_support_menu", resources.getBoolean(R.bool.enable_joint_support_menu));
        values.put("enable_donate_now_menu", resources.getBoolean(R.bool.enable_donate_now_menu));
        values.put("display_floor_map_first", resources.getBoolean(R.bool.display_floor_map_first));
        values.put("enable_maps_menu", resources.getBoolean(R.bool.enable_maps_menu));
        values.put("enable_chat_menu", resources.getBoolean(R.bool.enable_chat_menu));
        values.put("enable_call_menu", resources.getBoolean(R.bool.enable_call_menu));
        values.put("enable_logout_menu", resources.getBoolean(R.bool.enable_logout_menu));
        values.put("enable_city_guide_menu", resources.getBoolean(R.bool.enable_city_guide_menu));
        values.put("enable_extra_info_menu", resources.getBoolean(R.bool.enable_extra_info_menu));
        values.put("enable_decide_tour_menu", resources.getBoolean(R.bool.enable_decide_tour_menu));
        values.put("enable_restaurants_menu", resources.getBoolean(R.bool.enable_restaurants_menu));
        values.put("enable_disabled_resources_menu", resources.getBoolean(R.bool.enable_disabled_resources_menu));
        values.put("enable_senior_resources_menu", resources.getBoolean(R.bool.enable_senior_resources_menu));
        values.put("tour_auto_play_next_audio_enabled", resources.getBoolean(R.bool.tour_auto_play_next_audio_enabled));
        values.put("enable_lands_on_download_screen", resources.getBoolean(R.bool.enable_lands_on_download_screen));
        values.put("enable_directions_feature", resources.getBoolean(R.bool.enable_directions_feature));
        values.put("enable_kxml_directions_feature", resources.getBoolean(R.bool.enable_kxml_directions_feature));
        values.put("enable_ads_feature", resources.getBoolean(R.bool.enable_ads_feature));
        values.put("enable_redeem_feature", resources.getBoolean(R.bool.enable_redeem_feature));
        values.put("enable_maps_feature", resources.getBoolean(R.bool.enable_maps_feature));
        values.put("enable_password_feature", resources.getBoolean(R.bool.enable_password_feature));
        values.put("show_permission_needed_dialog", resources.getBoolean(R.bool.show_permission_needed_dialog));
        values.put("enable_sliding_menu", resources.getBoolean(R.bool.enable_sliding_menu));
        values.put("enable_set_feature", resources.getBoolean(R.bool.enable_set_feature));
        values.put("enable_office_menu", resources.getBoolean(R.bool.enable_office_menu));
        values.put("enable_rate_us", resources.getBoolean(R.bool.enable_rate_us));
        values.put("enable_tour_reference_menu", resources.getBoolean(R.bool.enable_tour_reference_menu));
        values.put("enable_newport_menu", resources.getBoolean(R.bool.enable_newport_menu));
        // The only String entry: it is read with getString, and getLogFileName casts it back to
        // String.
        values.put("log_file_name", resources.getString(R.string.log_file_name));
    }

	@Override
	public boolean shouldShowPermissionExplanationDialog() {
		// Reads the flag stored under show_permission_needed_dialog; as with the other getters, a
		// missing entry would read as false.
		return isOn("show_permission_needed_dialog");
	}
}
