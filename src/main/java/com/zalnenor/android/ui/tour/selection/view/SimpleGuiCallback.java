package com.zalnenor.android.ui.tour.selection.view;

/**
 * End of a background save or load task.
 */
public interface SimpleGuiCallback {

    void onTaskSuccess();

    void onTaskFailure();
}
