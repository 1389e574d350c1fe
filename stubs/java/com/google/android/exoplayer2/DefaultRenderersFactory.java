// Stand-in for ExoPlayer 2.8's DefaultRenderersFactory; MediaPlayer brings its own renderers.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
