package com.belritix.smartmansions.utils;

/**
 * One floor or room row; available "No" marks a locked room.
 */
public class FloorListItem extends SimpleListItem {

    private String mAvailable;

    public FloorListItem(String aLabel, int aIcon, String aExtraLabel, String aExtraData, int aRoomPosition, String aAvailable) {
        super(aLabel, aIcon, aExtraLabel, aExtraData, aRoomPosition);
        mAvailable = aAvailable;
    }

    public String getListItemAvailable() {
        return mAvailable;
    }
}
