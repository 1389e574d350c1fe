/*
 * Holds the display state of one tour row: an icon resource, a label, a display label and four
 * flags. They are set together by the constructor and read or changed one at a time through
 * getters and setters.
 */
package com.belritix.smartmansions.utils;

/**
 * Class represents a Tour item in the "Download" Screen
 */
public class DownloadTourListItem {

    public String getListItemDisplayLabel() {
        return mDisplayLabel;
    }

    /**
     * Holds an Android resource id, not a loaded drawable.
     */
    public int getListItemIconRes() {
        return mIcon;
    }

    /**
     * Stored separately from the display label; the class keeps no link between the two.
     */
    public String getListItemLabel() {
        return mLabel;
    }

    public boolean isTourDisabled() {
        return mDisabled;
    }

    public boolean isTourDownloaded() {
        return mTourDownloaded;
    }

    public boolean isTourDownloading() {
        return mTourDownloading;
    }

    /**
     * The four flags are independent: nothing here stops a tour from being marked both downloaded
     * and downloading.
     */
    public boolean isTourDownloadingDisabled() {
        return mDisableDownloading;
    }

    public void setListItemDisplayLabel(String displayLabel) {
        mDisplayLabel = displayLabel;
    }

    public void setListItemIconRes(int icon) {
        mIcon = icon;
    }

    public void setListItemLabel(String label) {
        this.mLabel = label;
    }

    public void setTourDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    public void setTourDownloaded(boolean tourDownloaded) {
        mTourDownloaded = tourDownloaded;
    }

    public void setTourDownloading(boolean tourDownloading) {
        mTourDownloading = tourDownloading;
    }

    public void setTourDownloadingDisabled(boolean disableDownloading) {
        mDisableDownloading = disableDownloading;
    }

    private int mIcon;
    private String mLabel;
    private String mDisplayLabel;
    private boolean mTourDownloaded;
    private boolean mTourDownloading;
    private boolean mDisableDownloading;
    private boolean mDisabled;

    /**
     * Arguments follow this order: icon, label, display label, then the downloaded, downloading,
     * downloading-disabled and disabled flags.
     */
    public DownloadTourListItem(
        int ico,
        String lab,
        String displayLabel,
        boolean downloaded,
        boolean downloading,
        boolean disableDownloading,
        boolean disabled
    ) {
        mIcon = ico;
        mLabel = lab;
        mDisplayLabel = displayLabel;
        mTourDownloaded = downloaded;
        mTourDownloading = downloading;
        mDisableDownloading = disableDownloading;
        mDisabled = disabled;
    }
}
