// Stand-in for ExoPlayer 2.8's TrackSelection; MediaPlayer selects its own tracks.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
