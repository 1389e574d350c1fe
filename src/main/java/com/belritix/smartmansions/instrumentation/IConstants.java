package com.belritix.smartmansions.instrumentation;

/**
 * Shared by the screens and adapters that implement it; holds their listener types.
 */
public interface IConstants {

    /**
     * A tap on the icon of a child row (group and child positions) in an expandable list.
     */
    interface OnChildIconClickListener {
        void onChildIconClicked(int group, int child);
    }
}
