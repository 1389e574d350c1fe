/*
 * Callbacks for a direction request starting, completing or failing, and for handing over the
 * route's steps on success.
 */
package com.zalnenor.android.ui.navigation.view;

import com.akexorcist.googledirection.model.Step;

import java.util.List;

/**
 * Map screen side of turn-by-turn navigation.
 */
public interface MapViewable {

    void onDirectionRequestInitiated();

    void onDirectionRequestComplete();

    void onDirectionRequestFailed();

    void onDirectionSuccess(List<Step> stepList);
}
