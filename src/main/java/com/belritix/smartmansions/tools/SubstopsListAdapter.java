/*
 * Binds a list of substops into rows that each show a thumbnail, a title, an audio toggle with a
 * seek bar, an enlarge button and a more button, and runs audio for the single row held in
 * mPlayingPosition. getView inflates or reuses a row, then setupView loads the thumbnail and
 * matches the row's playback widgets to mPlayingPosition and to the shared PlayerProgressRunnable,
 * which holds the bar and button it redraws. onClick routes taps: the toggle tears down the
 * previous MusicService and then starts a new one or opens a video player, and music callbacks
 * feed progress into the runnable on the UI thread. onDestroy hands the current service to the
 * SubstopActivity's audio manager under "substop_playback", and resumeMusicView reads it back from
 * there when the playing row is bound again with no runnable.
 */
package com.belritix.smartmansions.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SubstopActivity;
import com.belritix.smartmansions.TranscriptPopupActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.musicplayer.PlayerProgressRunnable;
import com.belritix.smartmansions.ui.gui.activities.MediaPlayerActivity;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class SubstopsListAdapter extends ArrayAdapter<TMansionSubstop>
        implements View.OnClickListener, MusicPlayerListener, SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "SubstopsListAdapter :-";
    /**
     * Handler() binds to the looper of the thread that builds the adapter, and
     * onMusicPlayerStatusChanged posts its widget updates to that thread.
     */
    private final Handler mHandler = new Handler();
    private Activity activity;
    private ArrayList<TMansionSubstop> mListData;
    /**
     * Item of the row being bound right now. getView sets it just before setupView reads it, so
     * setupView is only valid inside getView.
     */
    private TMansionSubstop mListItem;
    private TMansionSubstop mSelectedSubstop;
    /**
     * Holder of the most recently bound row, not of any fixed row. enableImageZoomFeatureIfNeeded
     * and setupView read it in place of their own arguments.
     */
    private ViewHolder mViewHolder;

    private MusicService mMusicService;
    /**
     * Carries mBarToUpdate and mImageToUpdate, the widgets that progress is drawn into. It is null
     * when no audio row has live widgets.
     */
    private PlayerProgressRunnable mPlayerProgressRunnable;
    private GlideHelper mGlideHelper;
    /**
     * Thumbnail request size worked out once in initGlid from the display size.
     */
    private int mExpectedWidth;
    private int mExpectedHeight;
    /**
     * Last playback position reported by the service. setupView uses it to restore the bar when
     * the playing row is rebound.
     */
    private int mCurrentPosition;

    /**
     * Index of the row whose audio is active, or -1 when none is.
     */
    private int mPlayingPosition = -1;

    public SubstopsListAdapter(Activity activity, int layoutResourceId, ArrayList<TMansionSubstop> mListData) {
        super(activity, layoutResourceId, mListData);
        this.activity = activity;
        this.mListData = mListData;

        // Needs the activity's window manager, so the adapter must be built with an activity that
        // has a display.
        initGlid();

    }

    /**
     * Zoom is offered only when the resource flag is true and the item is not a video. Otherwise
     * the enlarge icon is hidden and the thumbnail's listener is removed, so a reused row keeps no
     * handler from its last item.
     */
    private void enableImageZoomFeatureIfNeeded(View row, TMansionSubstop item) {
        boolean enable_zoom_feature = row.getResources().getBoolean(R.bool.enable_image_zoom_feature);
        if (enable_zoom_feature && !isVideoPath(item)) {
            mViewHolder.mEnlargeIcon.setOnClickListener(this);
            mViewHolder.mEnlargeIcon.setVisibility(View.VISIBLE);
            mViewHolder.mSubstopIcon.setOnClickListener(this);
        } else {
            mViewHolder.mEnlargeIcon.setVisibility(View.GONE);
            mViewHolder.mSubstopIcon.setOnClickListener(null);
        }
    }

    /**
     * A position of -1 is ignored. The tracking event is sent for any valid position, but zooming
     * happens only when the host is a SubstopActivity.
     */
    private void enlargeImage(View view, int viewPosition) {
        if (viewPosition != -1) {
            mSelectedSubstop = null;
            TMansionSubstop selectedSubstop = mListData.get(viewPosition);
            sendClickEventTracking("Enlarge Substop Image", selectedSubstop.getSubstopNumber());

            if (activity instanceof SubstopActivity) {
                ((SubstopActivity) activity).zoomImageFromThumb(view,
                        selectedSubstop.getImagePath());
            }
        }
    }

    /**
     * Thumbnails are requested at a third of the display width and a quarter of its height; on a
     * 1080x1920 display that is 360 wide and 480 high.
     */
    private void initGlid() {
        mGlideHelper = new GlideHelper(activity);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);

        mExpectedHeight = displaymetrics.heightPixels / 4;
        mExpectedWidth = displaymetrics.widthPixels / 3;
    }

    /**
     * Resets the bar to 0 of 0 and attaches a fresh MusicService to this row's widgets, then
     * builds the runnable that will redraw them. Nothing happens when the bar is null.
     */
    private void initMusicView(SeekBar a_ProgressBar, ImageView a_TogglePlayback) {
        FileLog.d(TAG, "initMusicView a_ProgressBar - "
                + a_ProgressBar + " and a_TogglePlayback -" + a_TogglePlayback);

        if (a_ProgressBar != null) {
            a_ProgressBar.setOnSeekBarChangeListener(this);
            a_ProgressBar.setProgress(0);
            a_ProgressBar.setMax(0);

            setMusicService(new MusicService(activity),
                    a_ProgressBar, a_TogglePlayback);

            mPlayerProgressRunnable = new PlayerProgressRunnable(a_ProgressBar, a_TogglePlayback);
        }
    }

    /**
     * A path counts as video when it contains "mp4" anywhere, so "stops/hall.mp4" gives true. A
     * null substop or an empty path gives false.
     */
    private boolean isVideoPath(TMansionSubstop substop) {
        boolean is_video_path = false;
        if (substop == null) {
            return false;
        }
        String audio_file_path = substop.getAudioPath();
        if (!TextUtils.isEmpty(audio_file_path) && audio_file_path.contains("mp4")) {
            is_video_path = true;
        }
        return is_video_path;
    }

    private void loadImageIntoView(final String path, final ImageView view, int expectedWidth, int expectedHeight,
                                   final ProgressBar progressBar) {
        // Both callbacks only hide the row's spinner and return false, so Glide goes on with its
        // usual handling: it shows the image or the nothumb placeholder.
        mGlideHelper.loadLocalThumbnailBitmap(path, view, expectedWidth, expectedHeight,
                R.drawable.default_picture_nothumb
                , new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }, false, false);
    }

    /**
     * Tapping a row other than the playing one tears down the old service and starts the new row.
     * Tapping the playing row again only asks for a pause. A null tag does nothing.
     */
    private void manageAudioPlaybackForPosition(ViewTag a_ViewTag) {
        if (a_ViewTag != null) {
            int a_ClickedPosition = a_ViewTag.position;
            TMansionSubstop selectedSubstop = mListData.get(a_ViewTag.position);
            sendClickEventTracking("Toggle Substop Audio", selectedSubstop.getSubstopNumber());

            FileLog.d(TAG, "clickPosition " + a_ClickedPosition + " and mPlayingPosition:" + mPlayingPosition);

            // For example, with row 2 playing, a tap on row 5 stops 2 and starts 5, while a tap on
            // row 2 pauses it.
            if (a_ClickedPosition != mPlayingPosition) {
                setPlayingPosition(a_ClickedPosition);

                if (mMusicService != null) {
                    mMusicService.removeMusicPlayerListener(this);
                    mMusicService.processStopRequest();

                    if(mPlayerProgressRunnable != null) {
                        // Runs while the old service is still set, so the old row's button shows
                        // that service's state after the stop request; the runnable's links are
                        // then dropped so the old row is not redrawn again.
                        updatePlayPauseMusicPlayerButton(mPlayerProgressRunnable.mBarToUpdate,
                                mPlayerProgressRunnable.mImageToUpdate);

                        mPlayerProgressRunnable.mBarToUpdate = null;
                        mPlayerProgressRunnable.mImageToUpdate = null;
                        mPlayerProgressRunnable = null;

                    }

                    // Destroyed only after this adapter stops listening and the old row is
                    // redrawn, and then set to null so initMusicView starts clean.
                    mMusicService.destroy();
                    mMusicService = null;
                }
                // Video rows are not tracked as playing: the index goes back to -1 and a
                // full-screen player takes over.
                if (isVideoPath(selectedSubstop)) {
                    setPlayingPosition(-1);
                    openFullScreenVideoPlayer(selectedSubstop);
                } else {
                    FileLog.d(TAG, "calling initMusicView " + a_ViewTag.position);
                    initMusicView(a_ViewTag.progress, a_ViewTag.togglePlayback);
                    mMusicService.processTogglePlaybackRequest(selectedSubstop.getAudioPath());
                }
            } else {
                if (mMusicService != null)
                    mMusicService.processPauseRequest();
            }
        }
    }

    /**
     * Orientation is locked to NOSENSOR before the launch, even when the path is empty and no
     * player opens. The result comes back to the activity under MEDIA_ACTIVITY_REQUEST_CODE.
     */
    private void openFullScreenVideoPlayer(TMansionSubstop selectedSubstop) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        if (selectedSubstop != null && !TextUtils.isEmpty(selectedSubstop.getAudioPath())) {
            Intent videoIntent = new Intent(activity, MediaPlayerActivity.class);
            videoIntent.putExtra("extra_media_url", selectedSubstop.getAudioPath());
            videoIntent.putExtra("extra_media_is_playing", true);
            activity.startActivityForResult(videoIntent, MediaPlayerActivity.MEDIA_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Restores playback widgets for the playing row when no runnable exists, such as after the
     * adapter is rebuilt. It takes the service that onDestroy stored under the same
     * "substop_playback" key and records the index again.
     */
    private void resumeMusicView(SeekBar a_ProgressBar, ImageView a_TogglePlayback) {
        FileLog.d(TAG, "resumeMusicView progressBar - "
                + a_ProgressBar + " and togglePlayback -" + a_TogglePlayback);

        if (a_ProgressBar != null) {
            a_ProgressBar.setOnSeekBarChangeListener(this);
            a_ProgressBar.setProgress(0);
            a_ProgressBar.setMax(0);

            if (activity instanceof SubstopActivity) {
                MusicService tempService;
                String key = "substop_playback";
                tempService = ((SubstopActivity) activity).getAudioManager().getService(key);
                setMusicService(tempService,
                        a_ProgressBar, a_TogglePlayback);
                ((SubstopActivity) activity).getAudioManager().setSubstopIndex(mPlayingPosition);

                //Resume music view
                mPlayerProgressRunnable = new PlayerProgressRunnable(
                        a_ProgressBar, null);

                mPlayerProgressRunnable.mBarToUpdate = a_ProgressBar;
                mPlayerProgressRunnable.mImageToUpdate = a_TogglePlayback;
                mPlayerProgressRunnable.setParams(tempService.getProperDuration(), tempService.getCurrentPlayPosition());
                activity.runOnUiThread(mPlayerProgressRunnable);
                updatePlayPauseMusicPlayerButton(mPlayerProgressRunnable.mBarToUpdate,
                        mPlayerProgressRunnable.mImageToUpdate);
            }
        }
    }

    private void sendClickEventTracking(String action, String label) {
        ((SmartMansionApplication) activity.getApplicationContext()).getInstrumentation()
                .buttonClick(action, label);
    }

    /**
     * Stops listening on the old service before swapping, so it no longer drives this adapter,
     * then listens on the new one and refreshes the row's button. Passing null only detaches.
     */
    private void setMusicService(MusicService a_MusicService, SeekBar a_ProgressBar, ImageView a_TogglePlayback) {
        if (mMusicService != null) {
            mMusicService.removeMusicPlayerListener(this);
        }
        mMusicService = null;
        mMusicService = a_MusicService;

        if (mMusicService != null) {
            mMusicService.addMusicPlayerListener(this);
            updatePlayPauseMusicPlayerButton(a_ProgressBar, a_TogglePlayback);
        }
    }

    /**
     * Matches the row's playback widgets to the playing state in three cases: the playing row with
     * no runnable, the playing row with a runnable, and any other row while a runnable exists.
     * With no runnable and another position, the widgets are left as they are.
     */
    private void setupView(final ViewHolder holder, int position) {
        loadImageIntoView(mListItem.getImagePath(), holder.mSubstopIcon, mExpectedWidth, mExpectedHeight, holder.mSubstopIconLoader);
        mViewHolder.mSubstopIcon.setTag(R.id.substop_image_view, Integer.valueOf(position));
        holder.mEnlargeIcon.setTag(Integer.valueOf(position));
        holder.mSubstopTitle.setText(mListItem.getSubstopNumber() + " " + mListItem.getSubstopName());
        TypefaceUtils.setTypeFace(mViewHolder.mSubstopTitle, Typeface.NORMAL);
        FileLog.d(TAG, "Passing Progress bar to pause button mMusicProgressBar :" + mViewHolder.mMusicProgressBar.getId());

        if (position == mPlayingPosition && mPlayerProgressRunnable == null) {
            FileLog.e(TAG, "playing position :" + mPlayingPosition + "a_Position :" + position);

            resumeMusicView(mViewHolder.mMusicProgressBar, mViewHolder.mTooglePlaybackButton);

        } else if (position == mPlayingPosition && mPlayerProgressRunnable != null) {
            FileLog.e(TAG, "playing position :" + mPlayingPosition + "a_Position :" + position);

            if (isVideoPath(mListItem)) {
                FileLog.e(TAG, "playing position :" + mPlayingPosition + " is of video item");
            } else {
                mPlayerProgressRunnable.mBarToUpdate = mViewHolder.mMusicProgressBar;
                mPlayerProgressRunnable.mImageToUpdate = mViewHolder.mTooglePlaybackButton;
                mViewHolder.mMusicProgressBar.setProgress(mCurrentPosition);

                mViewHolder.mTooglePlaybackButton.setBackgroundResource(R.drawable.icon_pause);
            }

        } else if (mPlayerProgressRunnable != null && position != mPlayingPosition) {
            FileLog.e(TAG, "playing position :" + mPlayingPosition + "a_Position :" + position);

            mViewHolder.mMusicProgressBar.setProgress(0);

            mViewHolder.mTooglePlaybackButton.setBackgroundResource(R.drawable.icon_play);

            // If this reused view was the runnable's target, the link is cut so the playing item's
            // progress is not drawn on a row showing another item.
            if (mPlayerProgressRunnable.mBarToUpdate == mViewHolder.mMusicProgressBar) {
                mPlayerProgressRunnable.mBarToUpdate = null;
            }
            if (mPlayerProgressRunnable.mImageToUpdate == mViewHolder.mTooglePlaybackButton) {
                mPlayerProgressRunnable.mImageToUpdate = null;
            }
        }

        // The tag carries the row's own bar and button, so a later tap can attach playback to
        // exactly these widgets.
        mViewHolder.mTooglePlaybackButton.setTag(new ViewTag(position,
                mViewHolder.mMusicProgressBar, mViewHolder.mTooglePlaybackButton));
        mViewHolder.mMoreIconButton.setTag(Integer.valueOf(position));
    }

    /**
     * The first argument is the substop's transcript, as onClick passes it. The popup opens, with
     * request code 1001, only when the host is a SubstopActivity, that argument is not null and
     * the visit flag is set; the flag is cleared so later taps do not open it again.
     */
    private void showTranscript(String roomName, TMansionSubstop room) {
        FileLog.d(TAG, "showTranscript for room : " + roomName);
        sendClickEventTracking("View Substop Transcript", room.getSubstopNumber());

        boolean persistedSubstopMode = false;
        if (activity instanceof SubstopActivity) {
            persistedSubstopMode = ((SubstopActivity) activity).isVisitTranscript();

            if (roomName != null && persistedSubstopMode) {
                //For only first request
                ((SubstopActivity) activity).setVisitTranscript(false);
                //Open transcript popup window.
                TranscriptPopupActivity.launchPopupForResult(activity, roomName, 1001);
            }
        }
    }

    /**
     * Preparing or Playing shows the pause icon. Any other state shows the play icon, and Stopped
     * also resets the bar to 0 of 0. It returns at once when the button or the service is null.
     */
    private void updatePlayPauseMusicPlayerButton(SeekBar a_ProgressBar,
                                                  ImageView a_TogglePlayback) {

        FileLog.d(TAG, "updatePlayPauseMusicPlayerButton a_ProgressBar - "
                + a_ProgressBar + " and a_TogglePlayback -" + a_TogglePlayback);

        if (a_TogglePlayback == null || mMusicService == null) {
            return;
        }

        if (mMusicService.getState() == State.Preparing
                || mMusicService.getState() == State.Playing) {
            a_TogglePlayback.setBackgroundResource(R.drawable.icon_pause);
        } else {
            if (mMusicService.getState() == State.Stopped
                    && a_ProgressBar != null) {
                a_ProgressBar.setProgress(0);
                a_ProgressBar.setMax(0);
            }
            a_TogglePlayback.setBackgroundResource(R.drawable.icon_play);
        }
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    /**
     * A fresh holder is filled only when a row is inflated; a reused row takes back the holder
     * stored in its tag. The toggle and more listeners are set once at inflation, while zoom
     * listeners change on every bind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        mListItem = mListData.get(position);
        mViewHolder = new ViewHolder();
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.substops_list_item, parent, false);

            mViewHolder.mSubstopIcon = (ImageView) row
                    .findViewById(R.id.substop_image_view);

            mViewHolder.mSubstopIconLoader = (ProgressBar) row
                    .findViewById(R.id.loading);

            mViewHolder.mTooglePlaybackButton = (ImageView) row
                    .findViewById(R.id.substop_audio_toggle);

            mViewHolder.mMoreIconButton = (ImageView) row
                    .findViewById(R.id.substop_more_menu_button);

            mViewHolder.mMusicProgressBar = (SeekBar) row
                    .findViewById(R.id.substop_audio_progress_bar);

            mViewHolder.mSubstopTitle = (TextView) row
                    .findViewById(R.id.substop_title);

            mViewHolder.mEnlargeIcon = (ImageView) row
                    .findViewById(R.id.substop_enlarge_button);

            //It needs to be handle in adapter
            mViewHolder.mTooglePlaybackButton.setOnClickListener(this);
            mViewHolder.mMoreIconButton.setOnClickListener(this);

            // Storing the holder on the row lets later binds skip the findViewById lookups.
            row.setTag(mViewHolder);

            FileLog.d(TAG, "Progress bar initialized mMusicProgressBar :" + mViewHolder.mMusicProgressBar.getId());
        } else {
            mViewHolder = (ViewHolder) row.getTag();
        }
        // Set on every bind, because a recycled row may have shown a video substop or an image one.
        enableImageZoomFeatureIfNeeded(row, mListItem);

        setupView(mViewHolder, position);
        return row;
    }

    /**
     * Dispatches by view id. The thumbnail keeps its position under the keyed tag
     * R.id.substop_image_view, while the enlarge and more buttons use the plain tag; setupView
     * sets all of these.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        FileLog.d(TAG, "onClick called" + id);

        if (id == R.id.substop_audio_toggle) {
            ViewTag tag = (ViewTag) v.getTag();
            // The activity is told first, then this adapter changes rows or pauses.
            if (activity instanceof SubstopActivity) {
                ((SubstopActivity) activity).manageAudioPlaybackForRoom();
            }
            manageAudioPlaybackForPosition(tag);

        } else if (id == R.id.substop_more_menu_button) {
            Integer position = (Integer) v.getTag();
            // With no position tag the previous mSelectedSubstop is used again.
            if (position != null) {
                mSelectedSubstop = null;
                mSelectedSubstop = mListData.get(position);
            }
            showTranscript(mSelectedSubstop.getTranscript(), mSelectedSubstop);
        } else if (id == R.id.substop_image_view) {
            int viewPosition = (int) v.getTag(R.id.substop_image_view);
            enlargeImage(v, viewPosition);
        } else if (id == R.id.substop_enlarge_button) {
            int viewPosition = (int) v.getTag();
            enlargeImage(v, viewPosition);
        }

    }

    /**
     * Parks the active service and index in the activity's audio manager so a new adapter can
     * resume it through resumeMusicView, then stops listening to it. The last thumbnail's drawable
     * and the list are dropped, so the adapter has no data to bind after this.
     */
    public void onDestroy() {
        if (mMusicService != null) {
            if (activity instanceof SubstopActivity) {
                String key = "substop_playback";
                ((SubstopActivity) activity).getAudioManager().addService(key, mMusicService);
                ((SubstopActivity) activity).getAudioManager().setSubstopIndex(mPlayingPosition);
            }
            mMusicService.removeMusicPlayerListener(this);
            mMusicService = null;
        }
        if (mViewHolder != null && mViewHolder.mSubstopIcon != null) {
            mViewHolder.mSubstopIcon.setImageDrawable(null);
            mViewHolder = null;
        }

        if (mListItem != null) {
            mListItem = null;
        }
        if (mListData != null) {
            mListData = null;
        }
    }

    /**
     * The position is stored even with no runnable, so a later bind can restore it. runOnUiThread
     * runs the redraw at once on the UI thread or posts it there otherwise.
     */
    @Override
    public void onMusicPlayerProgressChanged(String a_CurrentSong,
                                             int a_Duration, int a_CurrentPosition) {

        mCurrentPosition = a_CurrentPosition;

        if (mPlayerProgressRunnable == null)
            return;

        mPlayerProgressRunnable.setParams(a_Duration, a_CurrentPosition);
        activity.runOnUiThread(mPlayerProgressRunnable);
    }

    /**
     * Only Playing, Paused and Stopped, and only while a runnable exists, refresh the button;
     * Preparing is ignored here. Stopped also clears the playing index, so no row is treated as
     * playing on its next bind.
     */
    @Override
    public void onMusicPlayerStatusChanged(final State a_State) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ((a_State == State.Playing || a_State == State.Paused || a_State == State.Stopped)
                        && mPlayerProgressRunnable != null) {
                    if (a_State == State.Stopped) {
                        setPlayingPosition(-1);
                    }
                    updatePlayPauseMusicPlayerButton(
                            mPlayerProgressRunnable.mBarToUpdate, mPlayerProgressRunnable.mImageToUpdate);
                }
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears the runnable's tracking flag so it resumes updating the bar, then seeks to where
        // the user released. A video row drops the runnable, so there may be none.
        if (mPlayerProgressRunnable != null)
            mPlayerProgressRunnable.mTrackingTouchFlag = false;
        if (mMusicService != null)
            mMusicService.processSeekRequest(seekBar.getProgress());
    }

    @Override
    public void scrollToCurrentPlayingSong(String a_CurrentSong) {

    }

    /**
     * Only stores the index; rows pick it up the next time setupView binds them.
     */
    public void setPlayingPosition(int position) {
        FileLog.d(TAG, "playing position  " + position);
        mPlayingPosition = position;
    }

    /**
     * Views looked up once per inflated row and kept as that row's tag.
     */
    static class ViewHolder {
        //List Item contains
        ProgressBar mSubstopIconLoader;
        ImageView mSubstopIcon;
        TextView mSubstopTitle;
        ImageView mTooglePlaybackButton;
        ImageView mMoreIconButton;
        ImageView mEnlargeIcon;
        SeekBar mMusicProgressBar;
    }

    /**
     * Tag of the audio toggle. The constructor reads both views' ids, so both must be non-null.
     */
    public static class ViewTag {

        ViewTag(int position, SeekBar progress, ImageView a_TogglePlayback) {
            FileLog.d(TAG, "Initializing Progress bar inside ViewTag :" + progress.getId() + " a_TogglePlayback:" + a_TogglePlayback.getId());
            this.position = position;
            this.progress = progress;
            this.togglePlayback = a_TogglePlayback;
        }

        int position;
        SeekBar progress;
        ImageView togglePlayback;
    }
}
