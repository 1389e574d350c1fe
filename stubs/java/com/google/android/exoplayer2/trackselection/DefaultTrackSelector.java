// Stand-in for ExoPlayer 2.8's DefaultTrackSelector; MediaPlayer selects its own tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
