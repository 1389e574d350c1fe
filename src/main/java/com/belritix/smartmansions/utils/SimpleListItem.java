/*
 * Plain data holder for one list row: a label, an icon resource id, an extra label, an extra data
 * string and a room position. The two shorter constructors set the icon and room position to -1,
 * meaning unset. The three-argument constructor leaves mRoomPosition at Java's default of 0
 * instead. Extra data and room position can only be set through the constructor.
 */
package com.belritix.smartmansions.utils;

/**
 * A POJO representing setup of a simple list item
 *
 */

public class SimpleListItem {

    private String mLabel;

    public String getExtraItemLabel() {
        return mExtraLabel;
    }

    public void setExtraItemLabel(String mExtraLabel) {
        this.mExtraLabel = mExtraLabel;
    }

    private String mExtraLabel;

    private int mIconRes;

    private String mExtraData;

    private int mRoomPosition;

    public SimpleListItem() {
        this.mLabel = null;
        // -1 marks no icon and no room position.
        this.mIconRes = -1;
        this.mExtraLabel = null;
        this.mExtraData = null;
        this.mRoomPosition = -1;
    }

    public SimpleListItem(String aLabel) {
        this.mLabel = aLabel;
        this.mIconRes = -1;
        this.mExtraLabel = null;
        this.mExtraData = null;
        this.mRoomPosition = -1;
    }

    /**
     * mExtraData stays null and mRoomPosition stays 0 here, not -1, so a check for -1 would treat
     * this item as position 0.
     */
    public SimpleListItem(String aLabel, int aIcon, String aExtraLabel) {
        this.mLabel = aLabel;
        this.mIconRes = aIcon;
        this.mExtraLabel = aExtraLabel;
    }

    public SimpleListItem(String aLabel, int aIcon, String aExtraLabel, String aExtraData, int aRoomPosition) {
        this.mLabel = aLabel;
        this.mIconRes = aIcon;
        this.mExtraLabel = aExtraLabel;
        this.mExtraData = aExtraData;
        this.mRoomPosition = aRoomPosition;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public int getMenuItemIconId() {
        return mIconRes;
    }

    public void setMenuItemIconId(int aIconId) {
        mIconRes = aIconId;
    }

    public String getMenuItemLabel() {
        return mLabel;
    }

    public void setMenuItemLabel(String aLabel) {
        mLabel = aLabel;
    }

    public int getRoomPosition() {
        return mRoomPosition;
    }
}
