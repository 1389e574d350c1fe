package com.belritix.smartmansions.utils;

import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Looks up drawable ids by the resource names given in the catalogue; 0 for an unknown name.
 */
public class IconResourceHelper {

    private final Resources mResources;
    private final String mPackageName;

    public IconResourceHelper(Resources resources, String packageName) {
        mResources = resources;
        mPackageName = packageName;
    }

    public int getDrawableIdentifier(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return mResources.getIdentifier(name, "drawable", mPackageName);
    }
}
