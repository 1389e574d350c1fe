// Stand-in for ExoPlayer 2.8's C (constants); values match android.media.MediaPlayer's.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING =
            MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;

    private C() {
    }
}
