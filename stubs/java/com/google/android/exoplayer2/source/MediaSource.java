// Stand-in for ExoPlayer 2.8's MediaSource: here it hands its media to an android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import android.media.MediaPlayer;

import java.io.IOException;

public interface MediaSource {
    void setDataSource(MediaPlayer mediaPlayer) throws IOException;
}
