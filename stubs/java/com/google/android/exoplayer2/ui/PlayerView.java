// Stand-in for ExoPlayer 2.8's PlayerView: shows a SimpleExoPlayer's video with a PlayerControlView over it.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * A touch does not toggle the controller here, unlike ExoPlayer's PlayerView; only showController
 * and hideController change it, and there is no shutter, artwork or subtitle view.
 */
public class PlayerView extends FrameLayout implements SurfaceHolder.Callback, Player.EventListener {
    private final AspectRatioFrameLayout contentFrame;
    private final SurfaceView surfaceView;
    private final PlayerControlView controller;
    private SimpleExoPlayer player;
    private boolean surfaceReady;
    private PlaybackControlView.VisibilityListener controllerVisibilityListener;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new AspectRatioFrameLayout(context, null);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        contentFrame.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        controller = new PlayerControlView(context, null);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.removeListener(this);
            this.player.setVideoSurfaceHolder(null);
        }
        this.player = player;
        if (player != null) {
            player.addListener(this);
            if (surfaceReady) {
                player.setVideoSurfaceHolder(surfaceView.getHolder());
            }
        }
        controller.setPlayer(player);
    }

    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controllerVisibilityListener = listener;
    }

    public void showController() {
        setControllerVisibility(VISIBLE);
    }

    public void hideController() {
        setControllerVisibility(GONE);
    }

    private void setControllerVisibility(int visibility) {
        controller.setVisibility(visibility);
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChange(visibility);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The ratio is read again on each state change and assumes square pixels; ExoPlayer's view
        // takes it from the video-size callback, including the pixel aspect ratio.
        Format format = player == null ? null : player.getVideoFormat();
        if (format != null && format.height > 0) {
            contentFrame.setAspectRatio((float) format.width / format.height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (player != null) {
            player.setVideoSurfaceHolder(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (player != null) {
            player.setVideoSurfaceHolder(null);
        }
    }
}
