package com.zalnenor.android.ui.selection;

/**
 * Marker shared by the selection classes.
 */
public interface SelectionConstants {
}
