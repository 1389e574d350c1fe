package com.belritix.smartmansions.musicplayer;

/**
 * Audio focus hooks called by AudioFocusHelper.
 */
public interface MusicFocusable {

    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);

    void destroy();
}
