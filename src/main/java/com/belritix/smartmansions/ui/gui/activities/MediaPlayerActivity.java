/*
 * Plays one media URL full-screen with ExoPlayer and returns the playback position and playing
 * flag to the caller as an activity result. The starting intent supplies the URL, an optional
 * start position and whether to play. A player is built in onStart, or in onResume if none exists,
 * and released in onPause and onStop. Each release copies position, window and play flag into
 * fields, so the next build resumes from them; the same fields go into the saved instance state.
 * The nested listener applies the intent's start position once the player is ready, and closes the
 * screen when the media ends, while a pinch gesture zooms the view.
 */
package com.belritix.smartmansions.ui.gui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belritix.smartmansions.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class MediaPlayerActivity extends AppCompatActivity implements PlaybackControlView.VisibilityListener {

    /**
     * Keys shared with the caller: the URL is only read, the navigate flag is only written, and
     * the position and playing flag are read at start and written back in the result.
     */
    public static final String INTENT_EXTRA_MEDIA_URL = "extra_media_url";
    public static final String INTENT_EXTRA_MEDIA_IS_PLAYING = "extra_media_is_playing";
    public static final String INTENT_EXTRA_NAVIGATE_TO_MAP = "extra_navigate_to_map";
    public static final String INTENT_EXTRA_MEDIA_PLAYBACK_POSITION = "extra_media_playback_position";
    public static final int MEDIA_ACTIVITY_REQUEST_CODE = 100;
    /**
     * Static, so one meter serves every instance; the adaptive track selection factory uses its
     * bandwidth estimate to choose video tracks.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final String TAG = MediaPlayerActivity.class.getSimpleName();
    /**
     * Bundle keys used only by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String STATE_MEDIA_PLAYER_IS_PLAYING = "state_ep_is_playing";
    private static final String STATE_MEDIA_PLAYER_LAST_POSITION = "state_ep_last_position";
    private SimpleExoPlayer mediaPlayer;
    private PlayerView playerView;
    private ComponentListener componentListener;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Current pinch zoom, held between 1 and 5 by ScaleListener.
     */
    private float mScaleFactor = 1.F;
    private ImageButton backButton;
    /**
     * Together with currentWindow and playbackPosition, a snapshot written by releasePlayer and
     * applied when the next player is built, so playback survives a release.
     */
    private boolean playWhenReady = true;
    private int currentWindow;
    private long playbackPosition;
    /**
     * Start position in ms taken from the intent; -1 means nothing is pending, and
     * ComponentListener uses it once on the first ready state.
     */
    private long mediaPlayingPosition = -1L;
    private String mediaUrl;

    /**
     * Returns a new MediaSource for the given uri.
     *
     * @param uri               the videoUri to play.
     * @return A new MediaSource.
     */
    private MediaSource buildMediaSource(Uri uri) {
        // Passing null means no transfer listener is attached to the data sources.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this,
                        Util.getUserAgent(getApplicationContext(), "com.google.android.exoplayer2.ui"), null);

        // An extractor source plays a single progressive media file rather than an adaptive
        // stream.
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

    }

    /**
     * Finishes with RESULT_OK. Position and playing flag are added only when a player exists and
     * navigateToMap is false, so when the media ends the caller receives only the navigate flag
     * set to true.
     */
    private void exitFullScreen(boolean navigateToMap) {

        Intent intent = new Intent();

        if (mediaPlayer != null && !navigateToMap) {

            intent.putExtra(INTENT_EXTRA_MEDIA_PLAYBACK_POSITION,
                    mediaPlayer.getCurrentPosition());

            intent.putExtra(INTENT_EXTRA_MEDIA_IS_PLAYING, mediaPlayer.getPlayWhenReady());
        }
        intent.putExtra(INTENT_EXTRA_NAVIGATE_TO_MAP, navigateToMap);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void hideSystemUi() {
        hideActionBar();
        // Sticky immersive mode hides the status and navigation bars and shows them briefly on a
        // swipe; the layout flags keep the view from resizing as the bars come and go.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    /**
     * The player is created only when none exists, but a new source is prepared on every call;
     * onResume calls this only after checking for null, so the player built in onStart is not
     * prepared twice.
     */
    private void initializePlayer() {
        if (mediaPlayer == null) {

            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            mediaPlayer =
                    ExoPlayerFactory.newSimpleInstance(
                            new DefaultRenderersFactory(this),
                            trackSelector,
                            new DefaultLoadControl());
            mediaPlayer.addListener(componentListener);
            playerView.setPlayer(mediaPlayer);
            playerView.setControllerVisibilityListener(this);
            mediaPlayer.setPlayWhenReady(playWhenReady);
            // Restores the snapshot left by releasePlayer; on a first start this is window 0 at
            // position 0.
            mediaPlayer.seekTo(currentWindow, playbackPosition);

        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Needs mediaUrl, which is set in onCreate only when the intent has extras.
        MediaSource mediaSource = buildMediaSource(Uri.parse(mediaUrl));
        mediaPlayer.prepare(mediaSource, true, false);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Snapshot taken before release so that initializePlayer and resumeMedia can continue
            // from the same point.
            playbackPosition = mediaPlayer.getCurrentPosition();
            currentWindow = mediaPlayer.getCurrentWindowIndex();
            playWhenReady = mediaPlayer.getPlayWhenReady();
            mediaPlayer.removeListener(componentListener);
            mediaPlayer.removeVideoDebugListener(componentListener);
            mediaPlayer.removeAudioDebugListener(componentListener);
            mediaPlayer.release();
            // Clearing the field makes later calls no-ops and tells onResume that a new player is
            // needed.
            mediaPlayer = null;
        }
    }

    /**
     * Applies the snapshot fields to a live player; onResume uses this to bring in values restored
     * after onStart had already built the player.
     */
    private void resumeMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(playWhenReady);
            mediaPlayer.seekTo(playbackPosition);
        }
    }

    protected boolean hasActionBar() {
        return getSupportActionBar() != null;
    }

    protected void hideActionBar() {
        if (hasActionBar() && isActionBarVisible()) {
            getSupportActionBar().hide();
        }
    }

    protected boolean isActionBarVisible() {
        // Assumes an action bar exists, so callers check hasActionBar first, as hideActionBar
        // does.
        return getSupportActionBar().isShowing();
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitFullScreen so the caller receives the current position.
        exitFullScreen(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, mediaUrl stays null and playWhenReady keeps its default of true.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mediaUrl = getIntent().getStringExtra(INTENT_EXTRA_MEDIA_URL);
            // A recreated screen keeps its restored position, so only a first start seeks to the
            // intent's position.
            mediaPlayingPosition = savedInstanceState == null
                    ? getIntent().getLongExtra(INTENT_EXTRA_MEDIA_PLAYBACK_POSITION, 0L) : -1L;
            // On a recreated screen this value is replaced by onRestoreInstanceState, which runs
            // later.
            playWhenReady = getIntent().getBooleanExtra(INTENT_EXTRA_MEDIA_IS_PLAYING, false);
        }
        setContentView(R.layout.activity_media_player);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        componentListener = new ComponentListener();
        playerView = findViewById(R.id.video_view);
        backButton = findViewById(R.id.back_arrow);

        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitFullScreen(false);
                }
            });
        }

        // Also clears the title and sets a logo on the action bar.
        setupActionBar();
        mScaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the controls so they are not left showing when the screen returns.
        if (playerView != null) {
            playerView.hideController();
        }
        // Releasing here as well as in onStop frees the player whenever the screen loses focus;
        // onResume rebuilds it from the saved snapshot.
        releasePlayer();
        pauseMedia();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, so the player is already built with the intent's values. The
        // restored fields reach it through resumeMedia in onResume. For example, a saved position
        // of 42000 is restored here and then sought to in onResume.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            playWhenReady = savedInstanceState.getBoolean(STATE_MEDIA_PLAYER_IS_PLAYING);
            playbackPosition = savedInstanceState.getLong(STATE_MEDIA_PLAYER_LAST_POSITION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume because the system bars can come back while the screen is away.
        hideSystemUi();
        if (mediaPlayer == null) {
            initializePlayer();
        }

        resumeMedia();

        if (playerView != null) {
            playerView.showController();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The stored values are the fields from the last releasePlayer, not read from the live
        // player.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(STATE_MEDIA_PLAYER_IS_PLAYING, playWhenReady);
        savedInstanceState.putLong(STATE_MEDIA_PLAYER_LAST_POSITION, playbackPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the scale detector, and returning true consumes the event.
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Keeps the back arrow in step with the playback controls by passing the controller's
        // visibility value straight through.
        if (backButton != null) {
            backButton.setVisibility(visibility);
        }
    }

    public void pauseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.setPlayWhenReady(false);
        }
    }

    void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.no_logo);
            // A mask of DISPLAY_SHOW_TITLE with value 0 turns off only the title and leaves the
            // other display options as they were.
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
        }
    }

    /**
     * Registered through addListener; only player state changes do any work, and the renderer
     * callbacks are empty.
     */
    private class ComponentListener extends Player.DefaultEventListener
            implements VideoRendererEventListener,
            AudioRendererEventListener {

        // com.google.android.exoplayer2.audio.AudioRendererEventListener implementation

        @Override
        public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs,
                                              long initializationDurationMs) {
            // Do nothing.
        }

        @Override
        public void onAudioDisabled(DecoderCounters counters) {
            // Do nothing.
        }

        @Override
        public void onAudioEnabled(DecoderCounters counters) {
            // Do nothing.
        }

        @Override
        public void onAudioInputFormatChanged(Format format) {
            // Do nothing.
        }

        @Override
        public void onAudioSessionId(int sessionId) {
            // Do nothing.
        }

        @Override
        public void onAudioSinkUnderrun(
                int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
            // Do nothing.
        }

        @Override
        public void onDroppedFrames(int count, long elapsedMs) {
            // Do nothing.
        }

        // com.google.android.exoplayer2.Player.EventListener implementation

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            String stateString = "UNKNOWN_STATE             -";
            switch (state) {
                case Player.STATE_IDLE:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case Player.STATE_BUFFERING:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case Player.STATE_READY: {
                    stateString = "ExoPlayer.STATE_READY     -";
                    // Seeks once to the intent's position and then clears it, so later ready
                    // states after a seek or buffering do not jump back. For example, 30000 from
                    // the intent leads to one seek to 30 s.
                    if (mediaPlayingPosition != -1L) {
                        mediaPlayer.seekTo(mediaPlayingPosition);
                        mediaPlayingPosition = -1L;
                    }
                    // This is the callback parameter, not the activity field of the same name.
                    if (playWhenReady) {
                        mediaPlayer.setPlayWhenReady(true);
                    }

                    break;
                }
                case Player.STATE_ENDED: {
                    stateString = "ExoPlayer.STATE_ENDED -";
                    // When the media ends, the screen closes with navigate-to-map set and no
                    // position.
                    exitFullScreen(true);
                    break;
                }

                default:
                    break;
            }
            Log.d(TAG, "changed state to " + stateString
                    + " playWhenReady: " + playWhenReady);
        }

        // com.google.android.exoplayer2.video.VideoRendererEventListener implementation

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            // Do nothing.
        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                              long initializationDurationMs) {
            // Do nothing.
        }

        @Override
        public void onVideoDisabled(DecoderCounters counters) {
            // Do nothing.
        }

        @Override
        public void onVideoEnabled(DecoderCounters counters) {
            // Do nothing.
        }

        @Override
        public void onVideoInputFormatChanged(Format format) {
            // Do nothing.
        }

        @Override
        public void onVideoSizeChanged(
                int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Do nothing.
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector's factor is relative to the previous event, so it is multiplied in. For
            // example, 4.5 × 1.2 = 5.4 is clamped to 5.0, and 1.0 × 0.8 is clamped to 1.0.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 5.0f));
            // The view is scaled around its pivot, which by default is its centre.
            playerView.setScaleX(mScaleFactor);
            playerView.setScaleY(mScaleFactor);
            return true;
        }
    }
}
