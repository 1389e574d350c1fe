// Stand-in for the Google Mobile Ads SDK's banner view: serves nothing, so it stays empty
// (no ad child, so wrap_content measures it to nothing).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
