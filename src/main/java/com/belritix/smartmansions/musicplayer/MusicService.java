package com.belritix.smartmansions.musicplayer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.belritix.smartmansions.musicplayer.MusicPlayerListener.State;
import com.belritix.smartmansions.utils.FileLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays one file path at a time. It is built with an explicit Context, which backs the wake lock
 * and the receiver component, and is torn down through destroy().
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MusicFocusable {

    // The volume we set the media player to when we lose audio focus, but are
    // allowed to reduce
    // the volume instead of stopping playback.
    public final static float DUCK_VOLUME = 0.1f;
    static final String TAG = "MusicService";
    // Intent action names.
    public static final String ACTION_TOGGLE_PLAYBACK = "com.example.musicplayer.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "com.example.musicplayer.PLAY";
    public static final String ACTION_PAUSE = "com.example.musicplayer.PAUSE";
    public static final String ACTION_STOP = "com.example.musicplayer.STOP";
    public static final String ACTION_STOP_IF_PAUSED = "com.example.musicplayer.STOP_IF_PAUSED";
    public static final String ACTION_REWIND = "com.example.musicplayer.REWIND";

    enum AudioFocus {
        NoFocusNoDuck, // we don't have audio focus, and can't duck
        NoFocusCanDuck, // we don't have focus, but can play at a low volume
        // ("ducking")
        Focused // we have full audio focus
    }
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }
    NotificationManager mNotificationManager;
    private final IBinder mBinder = new LocalBinder();
    MusicPlayerListener.State mState = State.Stopped;
    // our media player
    MediaPlayer mPlayer = null;
    // our AudioFocusHelper object, if it's available.
    // If not available, this will be null. Always check for null before using!
    AudioFocusHelper mAudioFocusHelper = null;
    // do we have audio focus?
    AudioFocus mAudioFocus = AudioFocus.Focused;
    final int MUSIC_NOTIFICATION_ID = 1001;
    private Context mContext;
    // the component name of MusicIntentReceiver, for use with media button and
    // remote control
    // APIs
    ComponentName mMediaButtonReceiverComponent;
    MediaPlayerObserver mMediaPlayerObserver;
    protected List<MusicPlayerListener> mMusicPlayerListeners = new ArrayList<>();
    protected boolean mIsNotificationEnable = false;
    protected final Handler mUpdateNotificationHandler = new Handler();

    /**
     * Runs 500 ms after setNotificationEnable. When disabled it cancels MUSIC_NOTIFICATION_ID;
     * when enabled it refreshes only while Playing or Paused.
     */
    protected final Runnable mUpdateNotificationRunnable = new Runnable() {

        @Override
        public void run() {
            if (mIsNotificationEnable) {
                if (getState() == MusicPlayerListener.State.Playing || getState() == MusicPlayerListener.State.Paused) {
                    setUpAsForeground(null);
                }
            } else {
                mNotificationManager.cancel(MUSIC_NOTIFICATION_ID);
            }
        }
    };

    public MusicService(Context context) {
        mContext = context;
        FileLog.i(TAG, "debug: MusicService");

        mAudioFocus = AudioFocus.Focused;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // initialize the other members
        mMediaButtonReceiverComponent = new ComponentName(mContext,
                MusicIntentReceiver.class);
        // Must exist before any setState call, since every state change starts or stops this
        // observer.
        mMediaPlayerObserver = new MediaPlayerObserver();
    }

    /**
     * The error flag does not change behaviour: both paths stop and release the player.
     */
    private void onCompletionHelper(boolean error) {
        setState(State.Stopped);
        relaxResources(true);
    }

    /**
     * A null path does nothing and leaves the state unchanged. On an exception the failure is only
     * logged, and the state stays as it was.
     */
    private void playMusic(String path) {

        if (path != null) {
            try {
                createMediaPlayerIfNeeded();
                // MediaPlayer lets the descriptor be closed as soon as setDataSource returns, so
                // the stream is closed here.
                try (FileInputStream inputStream = new FileInputStream(path)) {
                    mPlayer.setDataSource(inputStream.getFD());
                }
                // Set before prepareAsync, so listeners see Preparing before onPrepared moves the
                // state to Playing.
                setState(MusicPlayerListener.State.Preparing);
                setUpAsForeground("");
                mPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                FileLog.e(TAG, "IllegalStateException playing next song", e);
            } catch (IOException e) {
                FileLog.e(TAG, "IOException playing next song", e);
            }
        }
    }

    /**
     * Duplicates are ignored. The lock is shared with the observer thread and
     * notifyMusicPlayerListeners.
     */
    public void addMusicPlayerListener(MusicPlayerListener musicPlayerListener) {
        synchronized (mMusicPlayerListeners) {
            if (!mMusicPlayerListeners.contains(musicPlayerListener)) {
                mMusicPlayerListeners.add(musicPlayerListener);
            }
        }
    }

    /**
     * Reconfigures MediaPlayer according to audio focus settings and starts/restarts it. This method
     * starts/restarts the MediaPlayer respecting the current audio focus state. So if we have focus,
     * it will play normally; if we don't have focus, it will either leave the MediaPlayer paused or
     * set it to a low volume, depending on what is allowed by the current focus settings. This method
     * assumes mPlayer != null, so if you are calling it, you have to do so from a context where you
     * are sure this is the case.
     */
    void configAndStartMediaPlayer() {
        // Without focus and without ducking, the player is only paused; this branch never starts
        // it.
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // If we don't have audio focus and can't duck, we have to pause,
            if (mPlayer.isPlaying()) {
                FileLog.d(TAG, "configAndStartMediaPlayer(), pause");
                mPlayer.pause();
                setState(State.Paused);
            }
        } else { // we have audio focus:
            if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
                FileLog.d(TAG, "configAndStartMediaPlayer(), DUCK_VOLUME");
                mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME); // we'll be relatively quiet
            } else {
                FileLog.d(TAG, "configAndStartMediaPlayer(), setVolume(1)");
                mPlayer.setVolume(1.0f, 1.0f); // we can be loud
            }
            // Starting only when idle means focus changes on a running player just adjust its
            // volume.
            if (!mPlayer.isPlaying()) {
                FileLog.d(TAG, "configAndStartMediaPlayer(), start");
                mPlayer.start();
                setState(State.Playing);
            }
        }
    }

    /**
     * Makes sure the media player exists and has been reset. This will create the media player
     * if needed, or reset the existing media player if one already exists.
     */
    void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that,
            // the CPU might go to sleep while the song is playing, causing
            // playback to stop.
            //
            // Remember that to use this, we have to declare the
            // android.permission.WAKE_LOCK
            // permission in AndroidManifest.xml.
            mPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);

            // we want the media player to notify us when it's ready preparing, and when it's done
            // playing:
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
        } else {
            // Reset returns the existing player to the idle state, so setDataSource may be called
            // on it again.
            mPlayer.reset();
        }
    }

    /**
     * Stopped is set first, so the observer stops and listeners are notified while still
     * registered; they are cleared last.
     */
    @Override
    public void destroy() {
        setState(State.Stopped);
        relaxResources(true);
        giveUpAudioFocus();
        if (mMusicPlayerListeners != null) {
            mMusicPlayerListeners.clear();
        }
    }

    /**
     * Returns 0 when there is no player or the position is not positive.
     */
    public int getCurrentPlayPosition() {

        if (mPlayer != null) {
            int progress = mPlayer.getCurrentPosition();
            if (progress > 0)
                return progress;
        }

        return 0;
    }

    /**
     * getDuration can return -1 when no duration is known; that case and the no-player case both
     * give 0.
     */
    public int getProperDuration() {

        if (mPlayer != null) {
            int duration = mPlayer.getDuration();
            if (duration > 0)
                return duration;
        }
        return 0;

    }

    public MusicPlayerListener.State getState() {
        return mState;
    }

    void giveUpAudioFocus() {
        // Focus is marked lost only if a helper exists and abandoning succeeds.
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    /**
     * Called by the MediaPlayer when an error occurs
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true keeps MediaPlayer from also calling onCompletion.
        FileLog.e(TAG, "onError: what=" + what + "extra=" + extra);
        setState(State.Stopped);
        relaxResources(true);
        onCompletionHelper(true);
        return true; // true indicates we handled the error
    }

    /**
     * Called by AudioFocusHelper.
     */
    @Override
    public void onGainedAudioFocus() {
        // Only a Playing state is reconfigured. A paused player stays paused until asked to
        // resume.
        FileLog.d(TAG, "onGainedAudioFocus() - " + getState());
        mAudioFocus = AudioFocus.Focused;

        // restart media player with new focus settings
        if (getState() == State.Playing)
            configAndStartMediaPlayer();
    }

    /**
     * Called by AudioFocusHelper.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        FileLog.d(TAG, "onLostAudioFocus(%b)" + canDuck + "state: %s, mCurrentPlayNowDescriptionItem: " + getState());
        State state = getState();
        // Only a running player is touched; configAndStartMediaPlayer then pauses it or ducks its
        // volume.
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        // start/restart it
        if (mPlayer != null && mPlayer.isPlaying()) {
            configAndStartMediaPlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onCompletionHelper(false);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // start playback
        setState(State.Playing);
        // With NoFocusNoDuck nothing starts, yet the state stays Playing. onGainedAudioFocus then
        // starts the player because the state is Playing.
        configAndStartMediaPlayer();

    }

    public void processPauseRequest() {

        // Pausing keeps the prepared player, so resuming is a bare start() without preparing
        // again. Stopped and Preparing are ignored.
        if (getState() == State.Playing) {
            setState(State.Paused);
            mPlayer.pause();
            relaxResources(false); // while paused, we always retain the
            // MediaPlayer

        } else if (getState() == State.Paused) {
            setState(State.Playing);
            mPlayer.start();
        }
    }

    void processPlayRequest(String path) {
        tryToGetAudioFocus();
        playMusic(path);
    }

    /**
     * duration is passed to seekTo as the target position in milliseconds. Seeking happens only
     * while Playing or Paused; errors are logged.
     */
    public void processSeekRequest(int duration) {

        if (mPlayer != null) {
            try {
                if (getState() == State.Playing || getState() == State.Paused) {
                    mPlayer.seekTo(duration);
                }
            } catch (Exception e) {
                FileLog.d(TAG, "ERROR processSeekRequest(), e: %s",
                        e);
                e.printStackTrace();
            }

        }

    }

    public void processStopRequest() {
        processStopRequest(true);
    }

    /**
     * With force, the player is stopped and released from any state, including Stopped and
     * Preparing. The public overload always forces.
     */
    void processStopRequest(boolean force) {

        if (getState() == State.Playing || getState() == State.Paused || force) {

            setState(State.Stopped);
            // Let go of all resources...
            relaxResources(true);
            giveUpAudioFocus();
        }
    }

    /**
     * path is used only from Stopped. Otherwise this toggles pause, and during Preparing it has no
     * effect.
     */
    public void processTogglePlaybackRequest(String path) {
        if (getState() == State.Stopped) {
            processPlayRequest(path);
        } else {
            processPauseRequest();
        }
    }

    /**
     * Releases the MediaPlayer if requested.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
     */
    void relaxResources(boolean releaseMediaPlayer) {
        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayer != null) {
            // Setting the field to null makes createMediaPlayerIfNeeded build a fresh player with
            // its listeners and wake mode. The observer thread reads the player under the same
            // lock.
            synchronized (mMusicPlayerListeners) {
                mPlayer.reset();
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    /**
     * Removal and the empty check share one lock, so an add cannot slip in between them.
     */
    public void removeMusicPlayerListener(MusicPlayerListener musicPlayerListener) {
        synchronized (mMusicPlayerListeners) {
            if (mMusicPlayerListeners.contains(musicPlayerListener)) {
                mMusicPlayerListeners.remove(musicPlayerListener);
            }
            // No listeners left while still playing: show the notification instead.
            if (mMusicPlayerListeners.size() == 0) {
                if (getState() == State.Playing || getState() == State.Preparing) {
                    setNotificationEnable(true);
                }
            }
        }
    }

    public void setNotificationEnable(boolean isNotificationEnable) {
        // Cancelling the pending run collapses calls made within 500 ms into one run that uses the
        // last flag.
        mUpdateNotificationHandler.removeCallbacks(mUpdateNotificationRunnable);
        mIsNotificationEnable = isNotificationEnable;
        // Delay the notification update.
        mUpdateNotificationHandler.postDelayed(mUpdateNotificationRunnable, 500);
    }

    /**
     * Listeners are notified on the calling thread for every call, even when the state repeats.
     * Each Playing call starts a new observer thread.
     */
    public void setState(State state) {
        mState = state;

        if (mState == State.Playing) {
            mMediaPlayerObserver.start();
        } else {
            mMediaPlayerObserver.stop();
        }

        notifyMusicPlayerListeners(state);
    }

    void setUpAsForeground(String status) {
        FileLog.d(TAG, "setUpAsForeground(%s)" + status);
    }

    void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
            mAudioFocus = AudioFocus.Focused;
    }

    protected void notifyMusicPlayerListeners(State musicPlayerState) {
        synchronized (mMusicPlayerListeners) {
            for (MusicPlayerListener musicPlayerListener : mMusicPlayerListeners) {
                musicPlayerListener.onMusicPlayerStatusChanged(musicPlayerState);
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * While Playing with a player, reports duration and position every 500 ms; otherwise it polls
     * every 1000 ms. Listener callbacks run on this background thread.
     */
    class MediaPlayerObserver implements Runnable {
        private AtomicBoolean mActive = new AtomicBoolean(true);

        @Override
        public void run() {
            while (mActive.get()) {

                if (getState() == State.Playing && mPlayer != null) {
                    synchronized (mMusicPlayerListeners) {
                        // relaxResources releases the player under this lock, so it is checked
                        // again here.
                        if (getState() == State.Playing && mPlayer != null) {
                            for (MusicPlayerListener musicPlayerListener : mMusicPlayerListeners) {
                                musicPlayerListener.onMusicPlayerProgressChanged(null, getProperDuration(),
                                        mPlayer.getCurrentPosition());
                            }
                        }
                    }

                    try {
                        // Interrupts are ignored; only stop() ends the loop.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }

                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                }
                Thread.yield();
            }
        }

        public void start() {
            mActive.set(true);
            Thread t = new Thread(this);
            t.start();
        }

        public void stop() {
            // The thread exits only after its current sleep finishes, up to 1000 ms later.
            mActive.set(false);
        }
    }
}
