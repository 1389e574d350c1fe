// Stand-in for ExoPlayer 2.8's DefaultBandwidthMeter; MediaPlayer measures bandwidth on its own.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
