// Stand-in for ExoPlayer 2.8's DecoderCounters (argument type of the debug listeners).
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
