// Stand-in for ExoPlayer 2.8's PlayerControlView: a play/pause button, a seek bar and the position of a Player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

/**
 * Shows only play/pause, a seek bar and the position, with no rewind, fast-forward or
 * previous/next buttons; unlike ExoPlayer's view, it never hides itself after a timeout.
 */
public class PlayerControlView extends LinearLayout implements Player.EventListener {
    private static final long UPDATE_INTERVAL_MS = 1000;

    private final ImageButton playPauseButton;
    private final SeekBar timeBar;
    private final TextView positionView;
    private final Runnable updater = this::update;
    private Player player;
    private DefaultControlDispatcher controlDispatcher = new DefaultControlDispatcher();

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        playPauseButton = new ImageButton(context);
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setOnClickListener(v -> {
            if (player != null) {
                controlDispatcher.dispatchSetPlayWhenReady(player, !player.getPlayWhenReady());
            }
        });
        addView(playPauseButton);
        timeBar = new SeekBar(context);
        timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (player != null) {
                    controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), bar.getProgress());
                }
            }
        });
        addView(timeBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        positionView = new TextView(context);
        positionView.setTextColor(Color.WHITE);
        addView(positionView);
        update();
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(this);
        }
        this.player = player;
        if (player != null) {
            player.addListener(this);
        }
        update();
    }

    public void setControlDispatcher(DefaultControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updater);
    }

    private void update() {
        removeCallbacks(updater);
        boolean playing = player != null && player.getPlayWhenReady();
        playPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        timeBar.setMax(duration == C.TIME_UNSET ? 0 : (int) duration);
        timeBar.setProgress(player == null ? 0 : (int) player.getCurrentPosition());
        positionView.setText(player == null ? "" : format(player.getCurrentPosition())
                + (duration == C.TIME_UNSET ? "" : " / " + format(duration)));
        if (playing && player.getPlaybackState() == Player.STATE_READY) {
            postDelayed(updater, UPDATE_INTERVAL_MS);
        }
    }

    /**
     * Minutes are not split into hours: 3,725,000 ms gives 3725 s and so 62:05, where ExoPlayer's
     * formatter would show 1:02:05.
     */
    private static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
