package com.belritix.smartmansions.ui;

import com.belritix.smartmansions.tools.TourState;

/**
 * Action of the button revealed by SwipeController.
 */
public interface SwipeControllerActions {

    void onRightClicked(int position, TourState state);
}
