// Stand-in for ExoPlayer 2.8's PlaybackControlView (only its VisibilityListener is used).
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {
    private PlaybackControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
