/*
 * Displays one tour room: its image or video, an audio or video player, and the tour navigation
 * buttons. The room, its position, the room count, the tour type and the neighbouring titles are
 * packed into the fragment arguments by newInstance and read back in onCreate. Those values then
 * drive the view setup in onCreateView and initViewForPosition. A SimpleExoPlayer plays the room's
 * audio path, or shows it as video when the path contains "mp4". The host activity, through
 * OnPlayAudioListener, decides whether this room is selected and may autoplay, and several
 * playback methods act only for the selected room. The play flag and position are saved before the
 * player is released and reused when it is rebuilt or when the full-screen player returns.
 */
package com.belritix.smartmansions.displayingbitmaps.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.ui.gui.activities.MediaPlayerActivity;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Shows a single tour room with its image or video, its audio controls and the tour navigation controls.
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener {

  public static final String      TAG                                  = "TourRoomView";
  /**
   * Argument keys: newInstance writes them and onCreate reads them back, so both sides must use
   * the same constants.
   */
  private static final String     EXTRA_TOUR_ROOM                      = "extra_tour_room";
  private static final String     EXTRA_ROOM_POSITION                  = "extra_room_position";
  private static final String     EXTRA_ROOM_COUNT                     = "extra_room_count";
  private static final String     EXTRA_ROOM_NEXT                      = "extra_room_next";
  private static final String     EXTRA_ROOM_PREVIOUS                  = "extra_room_previous";
  private static final String     EXTRA_TOUR_NAME                      = "extra_tour_name";
  private static final String     EXTRA_TOUR_TYPE                      = "extra_tour_type";
  /**
   * Saved-state keys: onSaveInstanceState writes them and onCreate restores them when the fragment
   * is recreated.
   */
  private static final String     STATE_MEDIA_PLAYER_LAST_POSITION     = "state_ep_last_position";
  private static final String     STATE_MEDIA_PLAYER_IS_PLAYING        = "state_ep_is_playing";

  /**
   * Null when no arguments were supplied; onCreateView then returns no view at all.
   */
  private TMansionRoom            mRoom;
  private int                     mRoomCount;
  private int                     mRoomPosition;
  /**
   * The value 1 together with the last position turns the next button into the buy-tour button.
   */
  private int                     mTourType;
  private String                  mTourName;
  private String                  mRoomPreviousTitle;
  private String                  mRoomNextTitle;
  private PlayerView              mMediaPlayerView;
  private SimpleExoPlayer         mMediaPlayer;
  private MediaPlayerListener     mediaPlayerListener;
  private TextView                mBackButton;
  private TextView                mTourNavigationFloorMap;
  private Button                  mTourPrevious;
  private Button                  mTourNext;
  private TextView                mTourTitle;
  private TextView                mShowSubStops;
  private ImageView               mEnlargeImageButton;
  private ImageView               mImageView;
  private ProgressBar             mImageLoader;
  /**
   * Holds this fragment itself, assigned in onCreate; initGlide and initMediaController take their
   * context and activity from it.
   */
  private Fragment                mContext;
  /**
   * Assigned only in onAttach when the context implements the interface; most uses check it for
   * null first.
   */
  OnPlayAudioListener             mCallback;
  /**
   * Reset to true in every onResume and cleared by the first transcript click, so the transcript
   * opens at most once per resume; the floor-map and substop buttons also clear it.
   */
  private boolean                 visitTranscript                      = true;
  /**
   * Reset in onResume and cleared by either goToFloorMap method, so the automatic jump to the
   * floor map at the end of playback happens at most once per resume.
   */
  private boolean                 mNavigateToMap                       = true;
  /**
   * Target size for Glide, taken from the display in initGlide; both stay 0 if no activity was
   * available at that point.
   */
  private int                     mExpectedHeight;
  private int                     mExpectedWidth;
  /**
   * Playback snapshot that survives releasing the player; -1 as the position means nothing has
   * been saved yet.
   */
  private boolean                 mMediaPlayerIsPlaying                = false;
  private long                    mMediaPlayerLastPosition             = -1;
  private Activity                activity;
  /**
   * Created with the looper of the thread that builds the fragment; the location-permission path
   * posts startDirection on it.
   */
  private final Handler           handler                              = new Handler();
  private PlayerControlView       mediaController;
  /**
   * Non-null only between registerStopAudioReceiver and unregisterStopAudioReceiver.
   */
  private StopAudioReceiver       stopAudioReceiver                    = null;

  private GlideHelper mGlideHelper;

  /**
   * Factory method to generate a new instance of the fragment given an image number.
   * 
   * @param room The Tour room to be displayed
   * @param position The position of the room in the list of all rooms
   * @param tourType Indicates whether this is a purchased or a free tour
   * @param roomNext The title of the room to be displayed if user clicks on next navigation item
   * @param roomPrevious The title of the room to be displayed if user clicks on previous navigation
   *          item
   * @return An instance of ImageDetail fragment
   */

  public static ImageDetailFragment newInstance(final TMansionRoom room, final int position, final int roomCount, final int tourType, final String roomNext,
      final String roomPrevious, final String tourName) {
    // Values go into the arguments bundle rather than fields so the framework can hand them back
    // when it recreates the fragment.
    final ImageDetailFragment f = new ImageDetailFragment();
    final Bundle args = new Bundle();
    args.putInt(EXTRA_ROOM_POSITION, position);
    args.putString(EXTRA_TOUR_NAME, tourName);
    args.putInt(EXTRA_ROOM_COUNT, roomCount);
    args.putInt(EXTRA_TOUR_TYPE, tourType);
    args.putString(EXTRA_ROOM_NEXT, roomNext);
    args.putString(EXTRA_ROOM_PREVIOUS, roomPrevious);
    args.putParcelable(EXTRA_TOUR_ROOM, room);
    f.setArguments(args);
    return f;
  }

  /**
   * Navigates only when both this fragment's flag and, for a TourActivity host, the activity's
   * flag allow it.
   */
  private void checkAndGoToFloorMap() {
    boolean goToFloorMap = mNavigateToMap;
    if (activity instanceof TourActivity) {
      goToFloorMap = goToFloorMap && ((TourActivity) activity).getNavigateToMap();
    }
    if (goToFloorMap) {
      goToFloorMap();
    }
  }

  /**
   * Without fine location permission, both location permissions are requested with code 105, and
   * the answer arrives in onRequestPermissionsResult. With permission granted, startDirection is
   * posted to the handler rather than run inline.
   */
  private void checkPermissionAndGoToDirections() {

    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 105);
    }

    else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
      final Toast toast = Toast.makeText(activity, getResources().getString(R.string.location_permission_denial_message), Toast.LENGTH_LONG);
      toast.show();

    } else {
      handler.post(startDirection);
    }

  }

  /**
   * Marks the player as not playing with no saved position, so the next loadMedia starts a fresh
   * player without restoring the earlier state.
   */
  private void clearPlayerState() {
    mMediaPlayerIsPlaying = false;
    mMediaPlayerLastPosition = -1;
  }

  /**
   * Builds the player with adaptive track selection and attaches it to the control bar if
   * initMediaController already found one. The video surface is attached separately in loadVideo.
   */
  private void createMediaPlayer() {
    final BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    final TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
    final TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

    mMediaPlayer = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
    if (mediaController != null) {
      mediaController.setPlayer(mMediaPlayer);
    }

  }

  /**
   * Asks a TourActivity host to enlarge the current image. A path containing ".gif" anywhere is
   * excluded, as is a missing or empty path.
   */
  private void displayImageZoomView() {
    if (mRoom != null && !TextUtils.isEmpty(mRoom.getImagePath())) {
      if ((activity instanceof TourActivity) && (!this.mRoom.getImagePath().contains(".gif"))) {
        if (mImageView != null) {
          ((TourActivity) activity).enlargeImageView(mImageView, mRoom);
        }
      }
    }
  }

  /**
   * Shows the enlarge button only when the resource flag is on, the path is non-null and the path
   * does not end in "gif". The && on the next step short-circuits, so endsWith is never called on
   * a null path.
   */
  private void enableImageZoomFeatureIfNeeded() {
    String imagePath = null;
    if (mRoom != null) {
      imagePath = mRoom.getImagePath();
    }
    boolean enableImageZoom = getResources().getBoolean(R.bool.enable_image_zoom_feature) && imagePath != null;
    enableImageZoom = enableImageZoom && !imagePath.endsWith("gif");
    if (mEnlargeImageButton != null) {
      if (enableImageZoom) {
        mEnlargeImageButton.setOnClickListener(this);
        mEnlargeImageButton.setVisibility(View.VISIBLE);
      } else {
        mEnlargeImageButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Wraps the URI in an extractor-based progressive source. The transfer listener is null, so no
   * bandwidth events are reported for this source.
   */
  private MediaSource getMediaSource(final Uri uri) {
    final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity, Util.getUserAgent(getContext(), "com.google.android.exoplayer2.ui"),
        /* listener= */ null);
    // This is the MediaSource representing the media to be played.
    return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
  }

  /**
   * The image is loaded only when it starts visible, so video rooms skip decoding a picture they
   * would hide. A tap on the image opens the zoom view.
   */
  private void initAudioView(final View layout, final boolean initialVisibility) {
    final int visibility = initialVisibility ? View.VISIBLE : View.GONE;
    mImageView = layout.findViewById(R.id.imageView);
    if (mImageView != null) {
      mImageView.setVisibility(visibility);
      mImageView.setOnClickListener(v -> displayImageZoomView());

      if (mRoom != null && initialVisibility) {
        loadImageIntoView(mRoom.getImagePath(), mImageView, mExpectedWidth, mExpectedHeight);
      }
    }

    mImageLoader = layout.findViewById(R.id.loading);
  }

  /**
   * Expects mRoom to be non-null and mContext to be set; initViewForPosition calls it only inside
   * its mRoom check. Without a wrapper layout it leaves the controller found but unconfigured.
   */
  private void initMediaController(final View view) {
    mediaController = view.findViewById(R.id.controls);
    final LinearLayout mediaControllerWrapper = view.findViewById(R.id.media_controller);

    if (mediaControllerWrapper == null) {
      return;
    }

    final AssetManagerUtil assetMgrUtil = new AssetManagerUtil(mContext.getActivity());
    // If the room's audio file is not found by AssetManagerUtil, the whole controller wrapper is
    // hidden. Otherwise the custom dispatcher is installed so that play presses also reach the
    // substop audio handling.
    if (!assetMgrUtil.exists(mRoom.getAudioPath())) {
      mediaControllerWrapper.setVisibility(View.GONE);
    } else {
      mediaControllerWrapper.setVisibility(View.VISIBLE);
      if (mediaController != null) {
        mediaController.setVisibility(View.VISIBLE);
        mediaController.setControlDispatcher(new PlayerControlDispatcher());
      }
    }
  }

  /**
   * RESIZE_MODE_FIT keeps the video's aspect ratio inside the view's bounds.
   */
  private void initVideoView(final View layout, final boolean initialVisibility) {
    mMediaPlayerView = layout.findViewById(R.id.tour_video_view);
    mMediaPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    updateVideoViewVisibility(initialVisibility);
  }

  /**
   * Plain substring test: "rooms/12.mp4" counts as video and "rooms/12.mp3" as audio. A null or
   * empty path counts as not video.
   */
  private boolean isVideoPath(final String audioPath) {
    return !TextUtils.isEmpty(audioPath) && audioPath.contains("mp4");
  }

  /**
   * The listener is added before prepare, so state changes during preparation are reported too.
   */
  private void loadAudio() {
    // Register the Listener
    if (mediaPlayerListener != null) {
      mMediaPlayer.addListener(mediaPlayerListener);
    }

    final Uri fullscreenAudioUri = Uri.parse(mRoom.getAudioPath());

    // Prepare the player with the source.
    mMediaPlayer.prepare(getMediaSource(fullscreenAudioUri));

    // Only the selected room applies the saved play flag; other pages prepare silently with a new
    // player's default of not playing.
    if (mCallback != null && mCallback.isRoomSelected(mRoom.getRoomNumber())) {
      mMediaPlayer.setPlayWhenReady(mMediaPlayerIsPlaying);
    }

    mMediaPlayer.seekTo(mMediaPlayerLastPosition);
  }

  /**
   * Does nothing while a player already exists, so repeated calls from onStart, gainVisibility and
   * stopAndRestartPlayer do not stack players. The audio path decides between the audio layout and
   * the video layout.
   */
  private void loadMedia() {
    // Load the media if not already loaded.
    if (mRoom != null && mMediaPlayer == null) {
      createMediaPlayer();
      if (!isVideoPath(mRoom.getAudioPath())) {
        updateVideoViewVisibility(false);
        updateAudioViewVisibility(true);
        loadAudio();
      } else {
        updateVideoViewVisibility(true);
        updateAudioViewVisibility(false);
        loadVideo();
      }
    }
  }

  /**
   * Unlike loadAudio, this sets no play flag. Starting playback is left to gainVisibility or
   * resumeMedia.
   */
  private void loadVideo() {
    // Register the Listener
    if (mediaPlayerListener != null) {
      mMediaPlayer.addListener(mediaPlayerListener);

    }
    // Set the player on the view
    mMediaPlayerView.setPlayer(mMediaPlayer);

    // Scales the video to fill the surface, cropping what does not fit.
    mMediaPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
    final Uri fullscreenVideoUri = Uri.parse(mRoom.getAudioPath());

    // Prepare the player with the source.
    mMediaPlayer.prepare(getMediaSource(fullscreenVideoUri));

    mMediaPlayer.seekTo(mMediaPlayerLastPosition);

  }

  /**
   * The parameter shadows the field of the same name. An empty path is tested first so that exists
   * is only asked about real paths.
   */
  private void managerAudioBarVisibility(final TMansionRoom mRoom) {

    final AssetManagerUtil assetMgrUtil = new AssetManagerUtil(activity.getApplicationContext());

    if (mediaController != null) {
      if (TextUtils.isEmpty(mRoom.getAudioPath()) || !assetMgrUtil.exists(mRoom.getAudioPath())) {
        mediaController.setVisibility(View.GONE);
      } else {
        mediaController.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * On the enlarge button, image rooms open the zoom view and video rooms open the full-screen
   * player.
   */
  private void onMediaSurfaceClicked() {
    if (!isVideoPath(mRoom.getAudioPath())) {
      displayImageZoomView();
    } else {
      openFullScreenVideoPlayer();
    }

  }

  /**
   * Fixes the orientation before launching. The result is handled in onActivityResult under the
   * same request code.
   */
  private void openFullScreenVideoPlayer() {
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
      final Intent intent = new Intent(activity, MediaPlayerActivity.class);
      intent.putExtra("extra_media_url", mRoom.getAudioPath());
      // Saving must come before the extras are filled; otherwise they would carry the previous
      // snapshot instead of the live position.
      savePlayerState();
      intent.putExtra("extra_media_playback_position", mMediaPlayerLastPosition);
      intent.putExtra("extra_media_is_playing", mMediaPlayerIsPlaying);
      startActivityForResult(intent, MediaPlayerActivity.MEDIA_ACTIVITY_REQUEST_CODE);
    }
  }

  private void openUrlInBrowser(String url) {
    FileLog.d(TAG, "openUrlInBrowser " + url);
    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    startActivity(browserIntent);
  }

  /**
   * Without a player this returns early and leaves the last snapshot unchanged.
   */
  private void savePlayerState() {
    if (mMediaPlayer == null) {
      return;
    }
    mMediaPlayerIsPlaying = mMediaPlayer.getPlayWhenReady();
    mMediaPlayerLastPosition = mMediaPlayer.getCurrentPosition();
  }

  /**
   * The directions button needs a TourActivity host, the directions resource flag and a tour with
   * maps enabled.
   */
  private boolean shouldShowDirectionsControl() {
    return (activity instanceof TourActivity) && getResources().getBoolean(R.bool.enable_directions_feature) &&
        ((TourActivity) activity).isGoogleMapEnabledTour();
  }

  /**
   * Does nothing unless the host supplies a current location and a room is given.
   */
  private void showDirectionView(final TMansionRoom room) {

    Location currentLocation = null;

    if (activity instanceof TourActivity) {
      currentLocation = ((TourActivity) activity).getCurrentLocation();
    }

    if (currentLocation != null && room != null) {
      FileLog.d(TAG, "showDirectionView for room : " + room + " From Current Location :" + currentLocation);

      // Builds a maps directions query from the current position to the room. For a current
      // location of 38.88,-77.02 the source becomes "saddr=38.88,-77.02", and the room's stored
      // coordinates form "daddr".
      String mapUri = "https://maps.google.com/maps?" + "f=d&hl=en" + "&saddr=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() +
          "&daddr=" + room.getRoomLattitude() + "," + room.getRoomLongitude();

      final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapUri));
      // The chooser lets the user pick which installed app handles the map intent.
      startActivity(Intent.createChooser(intent, "Select an application"));
    }
  }

  /**
   * Rebuilds the player from the start after playback ends. For a room that is not selected,
   * releasePlayer keeps the existing player, so loadMedia then finds it and does nothing.
   */
  private void stopAndRestartPlayer() {
    clearPlayerState();
    releasePlayer();
    loadMedia();
  }

  private void updateAudioViewVisibility(final boolean visible) {
    final int visibility = visible ? View.VISIBLE : View.GONE;

    if (mImageView != null) {
      mImageView.setVisibility(visibility);
    }
  }

  private void updateVideoViewVisibility(final boolean visible) {
    final int visibility = visible ? View.VISIBLE : View.GONE;

    if (mMediaPlayerView != null) {
      mMediaPlayerView.setVisibility(visibility);
    }
  }

  /**
   * Makes sure a player exists, then starts it only if this room is the selected one and the host
   * allows autoplay for its position.
   */
  public void gainVisibility() {
    loadMedia();
    // Tour needs to autoplay when it is in context
    if (mCallback != null && mCallback.isRoomSelected(mRoom.getRoomNumber()) && mCallback.shouldAutoPlayAudio(mRoomPosition)) {
      Log.d(TAG, "gainVisibility calling setPlayWhenReady");
      mMediaPlayer.setPlayWhenReady(true);
    } else {
      Log.d(TAG, "gainVisibility not calling setPlayWhenReady");
    }
  }

  /**
   * The flag is cleared before any check, so even a call that does not navigate still suppresses
   * later automatic navigation. Navigation happens only when this fragment is visible and its room
   * is the activity's selected room.
   */
  protected void goToFloorMap() {
    mNavigateToMap = false;
    if (isVisible() && activity instanceof TourActivity) {
      final String currentSelectedRoomNumber = ((TourActivity) activity).getSelectedRoomNumber();

      if (mRoom != null && !TextUtils.isEmpty(currentSelectedRoomNumber) && currentSelectedRoomNumber.equals(mRoom.getRoomNumber())) {
        // The resource flag chooses whether the floor-map screen lands on the floor list.
        final boolean goToFloorListScreen = getResources().getBoolean(R.bool.enable_lands_on_floor_map_screen);
        ((TourActivity) activity).goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(), goToFloorListScreen, false);
      }
    }
  }

  /**
   * Same guards as the other goToFloorMap, but the caller picks the floor-list and start-direction
   * flags.
   */
  protected void goToFloorMap(boolean floorList, boolean startDirection) {
    mNavigateToMap = false;
    if (isVisible() && activity instanceof TourActivity) {
      final String currentSelectedRoomNumber = ((TourActivity) activity).getSelectedRoomNumber();

      if (mRoom != null && !TextUtils.isEmpty(currentSelectedRoomNumber)
          && currentSelectedRoomNumber.equals(mRoom.getRoomNumber())) {

        ((TourActivity) activity).goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(), floorList, startDirection);
      }
    }
  }

  /**
   * Needs mContext to be set already, which is why onCreate calls it last. The expected size is
   * the full display size in pixels.
   */
  public void initGlide() {

    mGlideHelper = new GlideHelper(mContext.getContext());

    // initialize display information
    final DisplayMetrics dm = new DisplayMetrics();

    if (activity != null) {

      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      mExpectedHeight = dm.heightPixels;
      mExpectedWidth = dm.widthPixels;
    }

  }

  /**
   * Leaves the view unconfigured when the position is outside the room range. With roomCount 5,
   * only positions 0 to 4 are accepted.
   */
  public void initViewForPosition(final int roomPosition, final int roomCount, final View layout) {

    if ((roomPosition < 0) || (roomPosition >= roomCount)) {
      return;
    }
    managerAudioBarVisibility(mRoom);
    // No previous title, as on the first room, leaves the previous button with neither icon nor
    // text.
    if (TextUtils.isEmpty(mRoomPreviousTitle)) {
      mTourPrevious.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      mTourPrevious.setText(null);

    } else {
      mTourPrevious.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_nevigation_previous), null, null, null);
      mTourPrevious.setText(String.valueOf(mRoomPreviousTitle));

    }

    // The next button has three cases: type 1 on the last room shows the buy-tour label, no next
    // title shows the feedback label, and otherwise the next room's title is shown. onClick later
    // picks the action by matching this label text, so the two must stay in step.
    if ((mTourType == 1) && (roomPosition == (mRoomCount - 1))) {
      mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nevigation_next), null);
      final String buyTour = getResources().getString(R.string.buy_tour);
      mTourNext.setText(buyTour);

    } else if (TextUtils.isEmpty(mRoomNextTitle)) {
      mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nevigation_next), null);
      mTourNext.setText(getResources().getString(R.string.app_feedback_button_title));
      mTourNext.setCompoundDrawablePadding(0);
    } else {
      mTourNext.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nevigation_next), null);
      mTourNext.setText(String.valueOf(mRoomNextTitle));
      mTourNext.setCompoundDrawablePadding(5);
    }

    if (mRoom != null) {
      final String floorName = mRoom.getFloorName();

      final View footerTour = layout.findViewById(R.id.tour_footer);
      // The footer's minimum height is the slide-up icon's height plus the footer margin
      // dimension.
      footerTour.setMinimumHeight(getResources().getDrawable(R.drawable.icon_sliding_up).getMinimumHeight()
          + (int) getResources().getDimension(R.dimen.tour_screen_footer_margin));
      // A null or empty substop list hides the substop button and makes it unclickable. Otherwise
      // the button shows the room's substop text or a default "more" label.
      if ((mRoom.getSubstops() == null) || (mRoom.getSubstops().isEmpty())) {
        mShowSubStops.setBackgroundResource(0);
        mShowSubStops.setClickable(false);
        mShowSubStops.setVisibility(View.GONE);
      } else {
        mShowSubStops.setBackgroundResource(R.drawable.icon_sliding_up);
        mShowSubStops.setClickable(true);
        mShowSubStops.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mRoom.getSubstopText())) {
          mShowSubStops.setText(getResources().getString(R.string.navigation_bar_more_button_text));
        } else {
          mShowSubStops.setText(mRoom.getSubstopText());
        }
      }

      // A floor named "Today", in any letter case, leaves the title blank.
      if (floorName.equalsIgnoreCase("Today")) {
        mTourTitle.setText("");
      } else {
        if (!TextUtils.isEmpty(mRoom.getFloorName())) {
          // split floor name if enabled
          if (getResources().getBoolean(R.bool.enable_line_break_feature)) {
            // Keeps the text before the first "-": "Second Floor-East Wing" shows "Second Floor".
            // A name that is only "-" splits into zero parts, so the full name is shown instead.
            final String parts[] = mRoom.getFloorName().split("-");
            if (parts.length >= 1) {
              mTourTitle.setText(parts[0]);
            } else {
              mTourTitle.setText(mRoom.getFloorName());
            }
          } else {
            mTourTitle.setText(mRoom.getFloorName());
          }
        } else {
          mTourTitle.setText(mRoom.getFloorName());
        }
      }

      // For video rooms the image view starts hidden and the video view shown; for other rooms it
      // is the reverse.
      if (isVideoPath(mRoom.getAudioPath())) {
        initAudioView(layout, false);
        initVideoView(layout, true);
      } else {
        initAudioView(layout, true);
        initVideoView(layout, false);
      }
      // Created here, before onStart calls loadMedia, so the new player gets a listener for its
      // end-of-playback handling.
      mediaPlayerListener = new MediaPlayerListener();

      // Set the media controller buttons
      initMediaController(layout);
    }
  }

  /**
   * Loads a local image into the given view, showing the loading indicator until it is done.
   * 
   * @param mURI
   * @param imgView
   * @param width
   * @param height
   */
  public void loadImageIntoView(final String mURI, final ImageView imgView, final int width, final int height) {

    if (mImageLoader != null) {
      mImageLoader.setVisibility(View.VISIBLE);
    }

    // The loading indicator is hidden on both success and failure. Returning false lets Glide go
    // on and set the image or the fallback drawable on the view.
    mGlideHelper.loadLocalThumbnailBitmap(mURI, imgView, width, height, R.drawable.default_picture_nothumb, new RequestListener() {

      @Override
      public boolean onLoadFailed(final GlideException e, final Object model, final Target target, final boolean isFirstResource) {
        if (mImageLoader != null) {
          mImageLoader.setVisibility(View.GONE);
        }
        return false;
      }

      @Override
      public boolean onResourceReady(final Object resource, final Object model, final Target target, final DataSource dataSource,
          final boolean isFirstResource) {
        if (mImageLoader != null) {
          mImageLoader.setVisibility(View.GONE);
        }
        return false;
      }
    });
  }

  /**
   * Saving must come before releasing, since savePlayerState reads nothing once the player is
   * gone.
   */
  public void losingVisibility() {
    savePlayerState();
    releasePlayer();

  }

  /**
   * Records a tracking event and lets a TourActivity host adjust substop audio; the control
   * dispatcher calls it when play is pressed.
   */
  public void manageSubStopAudio() {
    if (activity instanceof TourActivity) {
      ((TourActivity) activity).sendClickEventTracking("Toggle Main Audio", mRoom.getRoomNumber());
      ((TourActivity) activity).manageAudioPlaybackForSubStop();
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    FileLog.d(TAG, " onActivityResult called with requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
    // Only an OK result from the media activity that carries extras is handled. The result either
    // jumps to the floor map or restores the returned playback state.
    if (requestCode == MediaPlayerActivity.MEDIA_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
      final boolean doNavigateToMap = data.getBooleanExtra("extra_navigate_to_map", false);
      if (doNavigateToMap) {
        goToFloorMap();
      } else {
        // Missing extras fall back to the current fields, so a partial result keeps the local
        // snapshot.
        mMediaPlayerIsPlaying = data.getBooleanExtra("extra_media_is_playing", mMediaPlayerIsPlaying);
        mMediaPlayerLastPosition = data.getLongExtra("extra_media_playback_position", mMediaPlayerLastPosition);

        // Resume first, then seek, so the player continues from the position the full-screen
        // player reached.
        resumeMedia();

        if (mMediaPlayer != null) {
          mMediaPlayer.seekTo(mMediaPlayerLastPosition);
        }
      }
    }
  }

  // Container Activity must implement this interface
  public interface OnPlayAudioListener {
    /**
     * Lets the host decide, by room position, whether audio starts on its own.
     */
    public boolean shouldAutoPlayAudio(int roomPosition);

    /**
     * Lets the host say whether the given room is the current one; several playback methods act
     * only when it returns true.
     */
    public boolean isRoomSelected(String roomNumber);
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    // Keep the callback only if the container activity implements the interface
    if (context instanceof OnPlayAudioListener) {
      mCallback = (OnPlayAudioListener) context;
    }
  }

  /**
   * Dispatches every click by view id; most branches forward to the TourActivity host.
   */
  @Override
  public void onClick(final View v) {

    final int id = v.getId();
    if (id == R.id.more_menu_button) {
      if (visitTranscript) {
        visitTranscript = false;
        ((TourActivity) activity).showTranscript();
      }
    } else if (id == R.id.enlarge_button) {
      onMediaSurfaceClicked();
    } else if (id == R.id.directions_button) {
      if (activity instanceof TourActivity && ((TourActivity) activity).isTurnByTurnNavigationEnabled()) {
        goToFloorMap(true, true);
      } else {
        checkPermissionAndGoToDirections();
      }
    } else if (id == R.id.tour_navigation_back_button) {
      // When the back button shows the floor-list label, it acts as the floor-list button;
      // otherwise it acts as a normal back press.
      if (TextUtils.equals(getResources().getString(R.string.navigation_bar_floorlist_button_text), mBackButton.getText())) {
        goToFloorMap(false, false);
      } else {
        activity.onBackPressed();
      }
    } else if (id == R.id.tour_navigation_floormap_button) {
      visitTranscript = false;
      onFloorMapButtonClick(mTourNavigationFloorMap.getText().toString());
    } else if (id == R.id.tour_navigation_floor_list_image_button) {
      goToFloorMap(false, false);
    } else if (id == R.id.tour_navigation_map_button) {
      goToFloorMap(true, false);
    } else if (id == R.id.tour_room_next_button) {
      // The next button's action follows its current label: buy tour, app feedback or next room.
      if (!TextUtils.isEmpty(mTourNext.getText()) && TextUtils.equals(mTourNext.getText(), getResources().getText(R.string.buy_tour))) {
        ((TourActivity) activity).launchBuyTourFlow(true);
      } else if (!TextUtils.isEmpty(mTourNext.getText()) &&
          TextUtils.equals(mTourNext.getText(), getResources().getText(R.string.app_feedback_button_title))) {
        ((TourActivity) activity).goToAppFeedback();
      } else {
        ((TourActivity) activity).goToNextRoom();
      }
    } else if (id == R.id.tour_room_previous_button) {
      ((TourActivity) activity).goToPreviousRoom();
    } else if (id == R.id.tour_next_room_audio) {
      ((TourActivity) activity).playNextRoom();
    } else if (id == R.id.tour_browse_substops_button) {
      visitTranscript = false;
      ((TourActivity) activity).goToSubstops(mRoom.getRoomNumber());
    }
  }

  /**
   * activity must be assigned before registerStopAudioReceiver, which registers on it.
   */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FileLog.d(TAG, "onCreate called");
    activity = getActivity();
    registerStopAudioReceiver();
    if (getArguments() != null) {
      mRoom = getArguments().getParcelable(EXTRA_TOUR_ROOM);
      mRoomPosition = getArguments().getInt(EXTRA_ROOM_POSITION);
      mRoomCount = getArguments().getInt(EXTRA_ROOM_COUNT);
      mTourType = getArguments().getInt(EXTRA_TOUR_TYPE);
      mRoomNextTitle = getArguments().getString(EXTRA_ROOM_NEXT);
      mRoomPreviousTitle = getArguments().getString(EXTRA_ROOM_PREVIOUS);
      mTourName = getArguments().getString(EXTRA_TOUR_NAME);
    } else {
      mRoom = null;
      mRoomPosition = -1;
      mRoomCount = 0;
      mTourType = 0;
      mRoomNextTitle = null;
      mRoomPreviousTitle = null;
      mTourName = null;
    }
    mContext = this;
    // The host's autoplay answer gives the initial play flag, and saved state, when present,
    // overrides it.
    mMediaPlayerIsPlaying = mCallback.shouldAutoPlayAudio(mRoomPosition);

    if (savedInstanceState != null) {
      // Restore value of members from saved state

      mMediaPlayerIsPlaying = savedInstanceState.getBoolean(STATE_MEDIA_PLAYER_IS_PLAYING);
      mMediaPlayerLastPosition = savedInstanceState.getLong(STATE_MEDIA_PLAYER_LAST_POSITION);

    }
    initGlide();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    FileLog.d(TAG, "onCreateView called");
    final FeatureConfiguration configuration = new FeatureConfigurationImpl(getResources());

    TextView nextRoomAudio;
    // Without a room, no layout is inflated and the fragment has no view.
    if (mRoom == null) {
      return null;
    }
    final View layout = inflater.inflate(R.layout.image_fragment, container, false);
    final TextView mRoomDetails = layout.findViewById(R.id.tour_room_details);
    TypefaceUtils.setTypeFace(mRoomDetails, Typeface.BOLD);

    nextRoomAudio = layout.findViewById(R.id.tour_next_room_audio);

    if (nextRoomAudio != null) {
      // On the last room, position 4 of 5 for example, the next-room audio button is hidden. On
      // other rooms the feature configuration decides whether it is shown.
      if ((mTourType == 1) && (mRoomPosition == (mRoomCount - 1))) {
        nextRoomAudio.setVisibility(View.GONE);
      } else if (mRoomPosition == (mRoomCount - 1)) {
        nextRoomAudio.setVisibility(View.GONE);
      } else {
        if (configuration.isAutoPlayNextAudioEnabled()) {
          nextRoomAudio.setOnClickListener(this);
          nextRoomAudio.setVisibility(View.VISIBLE);
        } else {
          nextRoomAudio.setVisibility(View.GONE);
        }
      }
      TypefaceUtils.setTypeFace(nextRoomAudio, Typeface.NORMAL);
    }

    if (!TextUtils.isEmpty(mRoom.getRoomNumber())) {
      // The header combines number and title, for example "12 Grand Hall". A title containing the
      // donate text becomes a link to the donate URL resource.
      final String title = mRoom.getRoomNumber() + " " + mRoom.getRoomTitle();
      mRoomDetails.setText(title);
      String donate_today = getResources().getString(R.string.text_donate_today);
      // special case of "Donate Today" text.
      if (title.contains(donate_today)) {
        mRoomDetails.setOnClickListener(v -> {
          String url = getResources().getString(R.string.url_donate_today);
          openUrlInBrowser(url);
        });
      }
    }

    final ImageView navFloorList = layout.findViewById(R.id.tour_navigation_floor_list_image_button);
    navFloorList.setOnClickListener(this);

    final ImageView mapButton = layout.findViewById(R.id.tour_navigation_map_button);
    mapButton.setOnClickListener(this);

    final ImageView directionsButton = layout.findViewById(R.id.directions_button);
    if (directionsButton != null) {
      if (shouldShowDirectionsControl()) {
        directionsButton.setVisibility(View.VISIBLE);
        directionsButton.setOnClickListener(this);
      } else {
        directionsButton.setVisibility(View.GONE);
      }

    }

    final ImageView shareButton = layout.findViewById(R.id.more_menu_button);
    shareButton.setOnClickListener(this);

    mEnlargeImageButton = layout.findViewById(R.id.enlarge_button);

    mBackButton = layout.findViewById(R.id.tour_navigation_back_button);
    TypefaceUtils.setTypeFace(mBackButton, Typeface.NORMAL);
    mBackButton.setOnClickListener(this);

    mTourTitle = layout.findViewById(R.id.tour_navigation_title);
    TypefaceUtils.setTypeFace(mTourTitle, Typeface.BOLD);

    mTourNext = layout.findViewById(R.id.tour_room_next_button);
    TypefaceUtils.setTypeFace(mTourNext, Typeface.BOLD);

    mTourNext.setOnClickListener(this);

    mTourPrevious = layout.findViewById(R.id.tour_room_previous_button);
    TypefaceUtils.setTypeFace(mTourPrevious, Typeface.BOLD);
    mTourPrevious.setOnClickListener(this);

    mTourNavigationFloorMap = layout.findViewById(R.id.tour_navigation_floormap_button);
    TypefaceUtils.setTypeFace(mTourNavigationFloorMap, Typeface.NORMAL);
    mTourNavigationFloorMap.setOnClickListener(this);

    // The illustrator label appears only when its feature flag is on and the tour name matches.
    // onFloorMapButtonClick tells the two roles apart by this label.
    if ((getResources().getBoolean(R.bool.enable_illustrator_feature)) && TextUtils.equals(mTourName, "NMAI")) {
      mTourNavigationFloorMap.setText(R.string.navigation_bar_illustrator_button_text);
      mTourNavigationFloorMap.setVisibility(View.VISIBLE);
    } else {
      mTourNavigationFloorMap.setText(R.string.navigation_bar_floormap_button_text);
      mTourNavigationFloorMap.setVisibility(View.VISIBLE);
    }

    mShowSubStops = layout.findViewById(R.id.tour_browse_substops_button);
    mShowSubStops.setOnClickListener(this);
    TypefaceUtils.setTypeFace(mShowSubStops, Typeface.BOLD);

    // Both calls need the views found above, and initViewForPosition needs them all.
    enableImageZoomFeatureIfNeeded();
    initViewForPosition(mRoomPosition, mRoomCount, layout);

    return layout;
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
    // Glide cleanup runs first. Then, in order, the receiver is unregistered, the state is saved
    // and the player is released.
    FileLog.d(TAG, "onDestroy called for mRoomPosition " + mRoomPosition);

    // Glide is cleared only when an image view exists and the activity is not yet destroyed.
    if (mImageView != null && !activity.isDestroyed()) {
      mImageView.setImageDrawable(null);
      mGlideHelper.clear(mImageView);
    }
    unregisterStopAudioReceiver();
    savePlayerState();
    releasePlayer();
    // releasePlayer keeps the player of a room that is not selected; this fragment is gone, so it
    // is released here.
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
      mMediaPlayer = null;
    }
  }

  /**
   * The button's label, not its id, decides between the illustrators screen and the floor map.
   */
  public void onFloorMapButtonClick(final String buttonLabel) {
    if (TextUtils.equals(getResources().getString(R.string.navigation_bar_illustrator_button_text), buttonLabel)) {
      ((TourActivity) activity).onIllustratorsButtonClick();
    } else {
      goToFloorMap(getResources().getBoolean(R.bool.enable_lands_on_floor_map_screen), false);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pause the media player for video rooms.
    final boolean mediaIsVideo = mRoom != null && isVideoPath(mRoom.getAudioPath());
    if (mediaIsVideo) {
      if (mMediaPlayerView != null) {
        mMediaPlayerView.hideController();
      }

      pauseMedia();
    }
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
    // Matches the request code used in checkPermissionAndGoToDirections.
    case 105:
      // If the request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

        // With permission granted, the geofence tracker is started if it exists, and directions
        // open 2000 ms later on the handler.
        if (TourGeofenceTracker.getInstance() != null) {
          TourGeofenceTracker.getInstance().onStart();
        }
        handler.postDelayed(startDirection, 2000);
      } else {
        // If the user denies the permission request, show a toast
        final Toast toast = Toast.makeText(activity, getResources().getString(R.string.location_permission_denial_message), Toast.LENGTH_LONG);
        toast.show();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    FileLog.d(TAG, "onResume called for mRoomPosition " + mRoomPosition);
    // Re-arm the one-shot flags each time the fragment returns to the foreground.
    mNavigateToMap = true;
    visitTranscript = true;
    // Resume the player/update the UI if needed.
    if (mRoom != null && isVideoPath(mRoom.getAudioPath())) {
      resumeMedia();
      if (mMediaPlayerView != null) {
        mMediaPlayerView.showController();
      }
    }
  }

  @Override
  public void onSaveInstanceState(final Bundle outState) {
    // Save UI state changes to the savedInstanceState.
    // This bundle will be passed to onCreate if the process is
    // killed and restarted.
    outState.putBoolean(STATE_MEDIA_PLAYER_IS_PLAYING, mMediaPlayerIsPlaying);
    // These are the values from the last savePlayerState or activity result, not a fresh read of
    // the player.
    outState.putLong(STATE_MEDIA_PLAYER_LAST_POSITION, mMediaPlayerLastPosition);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Creates the player when the fragment starts. onStop releases it only for video rooms, so an
    // audio player can outlive a stop.
    loadMedia();
  }

  @Override
  public void onStop() {
    super.onStop();
    final boolean mediaIsVideo = mRoom != null && isVideoPath(mRoom.getAudioPath());
    if (mediaIsVideo) {
      savePlayerState();
      releasePlayer();
    }
  }

  /**
   * Pausing only clears the play flag, so the position is kept; rooms that are not selected are
   * left alone.
   */
  public void pauseMedia() {
    if (mMediaPlayer != null) {
      if (mCallback != null && mCallback.isRoomSelected(mRoom.getRoomNumber())) {
        mMediaPlayer.setPlayWhenReady(false);
      } else {
        Log.d(TAG, "pauseMedia not needed for this room as it is not selected" + mRoom.getRoomNumber());
      }
    }
  }

  protected void registerStopAudioReceiver() {
    if (activity != null) {
      FileLog.d(TAG, " registerStopAudioReceiver");
      // Listens for the "stop_audio" action with the default category. The receiver is registered
      // on the activity, so it has to be unregistered in onDestroy.
      final IntentFilter intentFilter = new IntentFilter("stop_audio");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      stopAudioReceiver = new StopAudioReceiver();
      activity.registerReceiver(stopAudioReceiver, intentFilter);

    }
  }

  /**
   * Runs on the handler after the permission check or grant and opens directions to this room.
   */
  private final Runnable startDirection = () -> {
    FileLog.d(TAG, " startDirection.run()");

    showDirectionView(mRoom);

  };

  /**
   * Only the selected room releases its player and detaches it from the video view; other rooms
   * keep theirs.
   */
  public void releasePlayer() {
    if (mMediaPlayer != null) {

      if (mCallback != null && mCallback.isRoomSelected(mRoom.getRoomNumber())) {

        mMediaPlayer.setPlayWhenReady(false);
        // Unregister the Listener
        if (mediaPlayerListener != null) {
          mMediaPlayer.removeListener(mediaPlayerListener);
        }
        mMediaPlayer.release();
        mMediaPlayer = null;
        mMediaPlayerView.setPlayer(null);

      } else {
        Log.d(TAG, "resumeMedia not needed for this room as it is not selected" + mRoom.getRoomNumber());
      }
    }
  }

  /**
   * Plays if either the saved flag or the player's own flag is set: saved false with current true
   * gives true. When nothing is applied, it falls through to the log line.
   */
  public void resumeMedia() {
    if (mMediaPlayer != null) {

      if (mCallback != null && mCallback.isRoomSelected(mRoom.getRoomNumber())) {

        final boolean play = mMediaPlayerIsPlaying || mMediaPlayer.getPlayWhenReady();
        Log.d(TAG, "resumeMedia setPlayWhenReady to " + play);
        mMediaPlayer.setPlayWhenReady(play);
        return;
      }
    }
    Log.d(TAG, "resumeMedia not needed for this room as it is not selected" + mRoom.getRoomNumber());
  }

  /**
   * Only video rooms react: an open menu brings the player back through gainVisibility, and a
   * closed menu saves the state and releases the player.
   */
  public void slideMenuToggle(final boolean isMenuShown) {
    final boolean mediaIsVideo = mRoom != null && isVideoPath(mRoom.getAudioPath());
    if (mediaIsVideo) {
      if (isMenuShown) {
        gainVisibility();
      } else if (mRoom != null) {
        savePlayerState();
        releasePlayer();
      }
    }
  }

  protected void unregisterStopAudioReceiver() {
    // The null check plus resetting the field keep a second call from unregistering twice, which
    // the platform rejects with an exception.
    if (stopAudioReceiver != null && activity != null) {
      FileLog.d(TAG, " unregisterStopAudioReceiver");
      activity.unregisterReceiver(stopAudioReceiver);
      stopAudioReceiver = null;
    }

  }

  /**
   * Logs each state change. When playback ends, it rebuilds the player from the start and may jump
   * to the floor map once.
   */
  private class MediaPlayerListener extends Player.DefaultEventListener {
    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
      String stateString;
      switch (playbackState) {
      case ExoPlayer.STATE_IDLE:
        stateString = "ExoPlayer.STATE_IDLE  -";
        break;
      case ExoPlayer.STATE_BUFFERING:
        stateString = "ExoPlayer.STATE_BUFFERING -";
        break;
      case ExoPlayer.STATE_READY:
        stateString = "ExoPlayer.STATE_READY -";
        break;
      case ExoPlayer.STATE_ENDED:
        stateString = "ExoPlayer.STATE_ENDED -";
        stopAndRestartPlayer();
        checkAndGoToFloorMap();
        break;
      default:
        stateString = "UNKNOWN_STATE -";
        break;
      }
      Log.d(TAG, "changed state to " + stateString + " playWhenReady: " + playWhenReady);
    }
  }

  /**
   * Pauses this fragment's playback when a "stop_audio" broadcast arrives.
   */
  public class StopAudioReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      FileLog.d(TAG, " onReceive stop_audio , trying to stop audio");
      pauseMedia();
    }
  }

  /**
   * Before a play press is forwarded, substop audio handling runs; pause presses pass straight
   * through.
   */
  class PlayerControlDispatcher extends DefaultControlDispatcher {
    @Override
    public boolean dispatchSetPlayWhenReady(final Player player, final boolean playWhen) {
      if (playWhen) {
        manageSubStopAudio();
      }
      return super.dispatchSetPlayWhenReady(player, playWhen);
    }
  }
}
