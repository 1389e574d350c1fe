package com.belritix.smartmansions.direction;

import com.akexorcist.googledirection.model.Step;

import java.util.List;

/**
 * Result of a route request: all steps of the route, or a failure.
 */
public interface DirectionListener {

    void onDirectionSuccess(List<Step> stepList);

    void onDirectionFailure(Throwable throwable);
}
