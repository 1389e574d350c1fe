// Stand-in for ExoPlayer 2.8's TrackSelector; MediaPlayer selects its own tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
