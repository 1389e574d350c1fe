// Stand-in for ExoPlayer 2.8's BandwidthMeter; MediaPlayer measures bandwidth on its own.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
