/*
 * Callbacks that report player state, the current song with its duration and position, and the
 * song a list should scroll to.
 */
package com.belritix.smartmansions.musicplayer;

/**
 * Player state and progress callbacks of MusicService.
 */
public interface MusicPlayerListener {

    enum State {
        Stopped, Preparing, Playing, Paused
    }

    void onMusicPlayerStatusChanged(State state);

    void onMusicPlayerProgressChanged(String song, int duration, int position);

    void scrollToCurrentPlayingSong(String song);
}
