// Stand-in for ExoPlayer 2.8's TransferListener (type of DefaultDataSourceFactory's listener argument).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
