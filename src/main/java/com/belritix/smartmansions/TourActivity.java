/*
 * Shows one tour's rooms as a swipeable pager of room detail fragments and connects that pager to
 * maps, substops, transcripts, audio, geofencing, rating and ads. onCreate loads the room list
 * from either a ride or a mansion tour, depending on a resource flag. For tour type 1 it keeps
 * only rooms whose stop-available text is "Yes" and records each kept room's index in the full
 * list. Child screens are started with request codes 1000 to 1003, and onActivityResult routes
 * their results back into room jumps, tour switches or the exit dialog. Geofence callbacks move
 * the pager to reached rooms, and cross points raise the ongoing set value. Leaving runs through a
 * confirmation dialog, a background data reload and, when configured, an interstitial ad before
 * the activity finishes.
 */
package com.belritix.smartmansions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.displayingbitmaps.glide.GlideHelper;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.musicplayer.AudioManager;
import com.belritix.smartmansions.musicplayer.MusicPlayerListener;
import com.belritix.smartmansions.musicplayer.MusicService;
import com.belritix.smartmansions.rating.AppRating;
import com.belritix.smartmansions.service.GeofenceTrackerListner;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.tools.ImagePagerAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.ShareUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.zalnenor.android.ui.navigation.model.WayPointManagerImpl;
import com.akexorcist.googledirection.model.Step;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import javax.inject.Inject;

public class TourActivity extends BaseActivity implements View.OnClickListener, GeofenceTrackerListner,
        ImageDetailFragment.OnPlayAudioListener, SlidingMenu.OnClosedListener {

    /**
     * TAG names this screen in logs, in the screen visit and in event tracking for regular tours;
     * DEMO_TAG replaces it in the screen visit and room events when mTour type is 1.
     */
    public static final String TAG = "TourView";
    public static final String DEMO_TAG = "DemoTourView";
    /**
     * onCreate sets at most one of mTour and mRide. Ride mode fills mRide and nulls mTour, and the
     * other mode does the reverse, so helpers branch on the same ride resource flag.
     */
    private TTour mTour;
    private TRide mRide;
    @Inject
    protected SharedPreferencesManager sharedPreferencesManager;
    private TMansionRoom mRoom;
    ImagePagerAdapter pagerAdapter;
    /**
     * Size of mRoomList, set only when the list exists, so it stays 0 otherwise;
     * initViewForPosition uses it as the exclusive upper bound of a valid position.
     */
    private int mRoomCount;
    private ImageButton mMenuButton;
    private ShareUtils mShareUtils;
    /**
     * Cleared when goToFloorMap opens a map and set back to true on resume and on every geofence
     * arrival; getNavigateToMap combines it with the map and preference checks.
     */
    private boolean mNavigateToMap = true;
    /**
     * Pager position of the shown room: -1 until onCreate finds tour extras, 0 after, then updated
     * on each page selection; for demo tours it indexes the filtered list.
     */
    private int mCurrentRoomIndex;
    /**
     * Room position handed to the map and substop screens. For demo tours it is translated back to
     * the index in the full tour room list through mRoomPositionMap.
     */
    private int mAdapterRoomIndex;
    private String mTourName;
    private String mMansionId;
    /**
     * Position whose cached fragment receives visibility and menu notifications; onPageSelected
     * still reads the old value before overwriting it.
     */
    private int mCurrentItem = 0;
    private ViewPager mViewPager;
    private AudioManager mAudioManager;
    /**
     * True while the room change comes from a user drag or the previous/next buttons;
     * shouldAutoPlayAudio then also requires the global auto-play setting. Programmatic jumps
     * reset it to false.
     */
    private boolean isSwipeToOpen = false;
    private ArrayList<TMansionRoom> mRoomList;
    private ArrayList<TCrossPoint> mCrossPoints;
    private AppRating mAppRating;
    private GlideHelper mGlideHelper;
    private Location mCurrentLocation;
    protected boolean mPermissionGranted = false;
    private boolean isTrackerInit = false;
    private boolean isCrossPointFeatureEnabled = false;
    /**
     * Read from the "TourType" extra; the value 1 selects the demo behaviour with a filtered room
     * list and index translation.
     */
    private int mTourType = 0;
    /**
     * Display size in pixels, filled by initGlide and used as the target size when loading the
     * enlarged image.
     */
    private int mExpectedWidth;
    private int mExpectedHeight;
    private boolean isGoogleMapEnabled;
    /**
     * Demo tours only: maps a room number to that room's index in the full tour room list, filled
     * while filtering in onCreate and cleared in onDestroy.
     */
    private Hashtable<String, Integer> mRoomPositionMap;

    private InterstitialAd mInterstitialAd;

    /**
     * Set by playNextRoom, goToRoom, geofence arrivals and rooms whose auto-play feature is on.
     */
    private boolean mAutoPlayNextAudio = false;
    /**
     * One-shot flag: copied into the "ShowNavigation" extra and then reset in goToFloorMap(int,
     * ...), so a later map launch does not reuse it.
     */
    private boolean startMapWithNavigation = false;
    /**
     * Handler created on the thread that builds the activity; posted runnables run on that
     * thread's message queue after onCreate returns.
     */
    private final Handler mActivityHandler = new Handler();
    /**
     * Opens the map for the current room; posted from onCreate and again after the location
     * permission is granted, so it runs after setup is complete.
     */
    private final Runnable mStartActivity = new Runnable() {

        @Override
        public void run() {
            FileLog.d(TAG, " mStartActivity.run()");
            startContextActivity();
        }

    };

    /**
     * Builds the way point database for turn-by-turn navigation; posted after the stale directions
     * file is deleted in onCreate.
     */
    private final Runnable prepareWayPoints = new Runnable() {

        @Override
        public void run() {
            FileLog.d(TAG, " prepareWayPoints.run()");
            parseWayPointsAndStoreIntoDatabase();

        }

    };
    private ImageView mExpandableImageView;
    private View zoomImageView;

    /**
     * Passes the app name string resource as the title to the base activity.
     */
    public TourActivity() {
        super(R.string.app_name);
    }

    public TourActivity(int titleRes) {
        super(R.string.app_name);
    }

    /**
     * Page transformer installed when the smooth-scroll resource flag is set; it scrolls each
     * page's content by its position times the page width.
     */
    private static class NoPageTransformer implements ViewPager.PageTransformer {

        public void transformPage(View view, float position) {

            // Both branches give scrollX = width × position. Example with width 1080: position
            // -0.5 gives -540 and position 0.25 gives 270, while the centred page is reset to 0.
            if (position < 0) {
                view.setScrollX((int) (view.getWidth() * position));

            } else if (position > 0) {
                view.setScrollX(-(int) (view.getWidth() * -position));
            } else {
                view.setScrollX(0);
            }
        }
    }

    @Inject
    protected DialogFactory dialogFactory;

    @Inject
    protected AssetManagerUtil assetManagerUtil;

    /**
     * Converts an index in the full tour room list to the index in the filtered mRoomList by
     * looking up the same room object. Example: full list [A, B, C] with only B and C kept;
     * position 2 gives C, which is at index 1. A room that was filtered out gives -1.
     */
    private int getAdapterRoomPosition(final int room_position) {
        ArrayList<TMansionRoom> tourRoomslist = mTour.getRoomList();
        TMansionRoom roomSelected = tourRoomslist.get(room_position);
        return mRoomList.indexOf(roomSelected);
    }

    /**
     * Inverse of getAdapterRoomPosition: looks up a room number's index in the full list. Returns
     * -1 when no demo map was built.
     */
    private int getActualRoomPositionForCurrentRoom(final String room_number) {
        if (mRoomPositionMap != null) {
            return mRoomPositionMap.get(room_number);
        }
        return -1;
    }

    /**
     * The feedback screen's result comes back through onActivityResult with code 1003.
     */
    private void goToAppFeedbackScreen() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivityForResult(intent, 1003);
    }

    /**
     * Reads the way point file path from the active ride or tour and passes it, with the current
     * room list, to the way point manager.
     */
    private void parseWayPointsAndStoreIntoDatabase() {
        WayPointManagerImpl mWaypointsManager = new WayPointManagerImpl(getApplicationContext());
        mWaypointsManager.initializeWayPointsDatabase(getWayPointsFilePath(), mRoomList);
    }

    /**
     * Returns the room number at mCurrentItem, or "" when that list entry is null.
     */
    public String getSelectedRoomNumber() {

        String selected_room_number = "";
        if (mRoomList.get(mCurrentItem) != null) {
            selected_room_number = mRoomList.get(mCurrentItem).getRoomNumber();
        }
        return selected_room_number;
    }

    /**
     * Does nothing before a room is set; the transcript popup reports back with request code 1001.
     */
    public void showTranscript() {
        FileLog.d(TAG, "showTranscript for room : " + mRoom);
        if (mRoom != null) {
            sendClickEventTracking("View Room Transcript", mRoom.getRoomNumber());
            TranscriptPopupActivity.launchPopupForResult(this,
                    mRoom.getTranscript(), 1001);
        }
    }

    /**
     * Records the tap for tracking, then animates the tapped thumbnail up to the enlarged image
     * view.
     */
    public void enlargeImageView(final ImageView imageView, final TMansionRoom room_selected) {
        sendClickEventTracking("Enlarge Room Image",
                room_selected.getRoomNumber());
        zoomImageFromThumb(imageView, room_selected.getImagePath());
    }

    /**
     * Demo tours send the full-list index of mRoom so the substop screen sees the same positions
     * as the whole tour; other tours send the pager index directly. Result code 1002.
     */
    public void goToSubstops(final String roomNumber) {
        FileLog.d(TAG, "showing substops for room - " + roomNumber);
        Intent intent = new Intent(this, SubstopActivity.class);
        if (mTourType == 1) {
            mAdapterRoomIndex = getActualRoomPositionForCurrentRoom(mRoom.getRoomNumber());
            intent.putExtra(SubstopActivity.INTENT_EXTRA_ROOM_POSITION, mAdapterRoomIndex);
        } else {
            intent.putExtra(SubstopActivity.INTENT_EXTRA_ROOM_POSITION, mCurrentRoomIndex);
        }
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("extra_mansion_tour_name", mTourName);

        startActivityForResult(intent, 1002);
    }

    /**
     * Stops any substop audio, then opens the substop screen for the last room in the tour's full
     * list.
     */
    public void onIllustratorsButtonClick() {
        stopAudioPlaybackForSubstop();
        TMansionRoom room = mTour.getRoomList().get(mTour.getRoomList().size() - 1);
        if (room != null) {
            FileLog.d(TAG, "Last Room Details" + room.getRoomNumber());
            goToIllustrators(mTour.getRoomList().size() - 1);
        }
    }

    public void goToIllustrators(int room_position) {
        FileLog.d(TAG, "goToIllustrators - " + room_position);

        Intent intent = new Intent(this, SubstopActivity.class);
        intent.putExtra(SubstopActivity.INTENT_EXTRA_ROOM_POSITION, room_position);
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("extra_mansion_tour_name", mTourName);

        startActivityForResult(intent,
                1002);
    }

    /**
     * Runs after each page change and decides whether to show the rating dialog. It returns early
     * unless both the active tour model (ride or tour, per resource flag) and the current room
     * exist. It then asks AppRating with the tour name and room number, and shows the dialog on
     * the UI thread.
     */
    public void tripped() {
        FileLog.d(TAG, "Show rating dialog");
        boolean isRideFeatureEnabled = getResources().getBoolean(R.bool.enable_ride_feature);
        if (!isRideFeatureEnabled) {
            if (mTour == null || mRoom == null) {
                //break the flow , do not show the rating dialog
                return;
            }
        } else {
            if (mRide == null || mRoom == null) {
                return;
            }
        }
        // In tour mode mTour is non-null here, so the tour name is used; ride mode then overrides
        // it with the ride's name.
        String tourName = mTour != null ? mTour.getName() : mRide.getName();
        if (isRideFeatureEnabled) {
            tourName = mRide.getName();
        }
        boolean showDialog = mAppRating.canShow(mTour, tourName, mRoom.getRoomNumber());
        if (showDialog) {
            final String tourFinalName = tourName;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Both "rate" and "feedback" mark rating as complete for this tour name before
                    // acting, so the dialog is not offered again; "no thanks" only logs.
                    DialogFragment dialog = RatingDialogs.createRatingDialog(TourActivity.this, new RatingDialogs.RatingCallback() {
                        @Override
                        public void rateApplication() {
                            mAppRating.handleRatingCompletePreference(tourFinalName, true);
                            mAppRating.rateUsNow();
                        }

                        @Override
                        public void noThanks() {
                            FileLog.d(TAG, "No Thanks button clicked , do not go to rating or feedback");
                        }

                        @Override
                        public void provideFeedback() {
                            mAppRating.handleRatingCompletePreference(tourFinalName, true);
                            goToAppFeedback();
                        }
                    });
                    // Showing is skipped while the activity is finishing, and any exception from
                    // the fragment manager is logged instead of propagating.
                    try {
                        if (!isFinishing()) {
                            dialog.show(getSupportFragmentManager(), "rating_dialog");
                        }
                    } catch (Exception ex) {
                        FileLog.e(TAG, "Unable to show dialog in tripped()", ex);
                    }
                }
            });
        }
    }

    /**
     * A non-empty feedback form URL resource selects the in-app feedback screen; otherwise an
     * email chooser is built, and a toast appears when no app can handle it.
     */
    public void goToAppFeedback() {
        FileLog.d(TAG, "goToAppFeedback");
        sendClickEventTracking("AppFeedback",
                "TourView");
        if (!TextUtils.isEmpty(getResources().getString(R.string.feedback_form_url))) {
            goToAppFeedbackScreen();
        } else {
            Intent intent = mShareUtils.sendEmail(getResources().getString(R.string.app_feedback_mail_to),
                    getResources().getString(R.string.app_feedback_email_text), getResources().getString(R.string.app_feedback_subject_text));
            if (intent != null) {
                try {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_feedback_title_text)));
                    FileLog.i(
                            "Finished sending email...", "");
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this,
                            "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Entry point for opening a map. It clears mNavigateToMap and isSwipeToOpen and stores the
     * navigation flag. It computes the room index (full-list index for demo tours) and closes any
     * enlarged image. It tells the substop and transcript screens to finish. It then goes through
     * the permission check for map tours, or straight to the map otherwise.
     */
    public void goToFloorMap(String floorName, String floorNumber, boolean isMapRequired, boolean startNavigation) {
        FileLog.d(TAG, "showing Floor Map for room - " + mAdapterRoomIndex);

        mNavigateToMap = false;
        isSwipeToOpen = false;
        startMapWithNavigation = startNavigation;
        if (mTourType == 1) {
            mAdapterRoomIndex = getActualRoomPositionForCurrentRoom(mRoom.getRoomNumber());
        } else {
            mAdapterRoomIndex = mCurrentRoomIndex;
        }
        // Zooming out first keeps the enlarged image from staying on screen when the user comes
        // back from the map.
        if (isZoomImage) {
            zoomOutImageView(startScale, zoomImageView);
        }
        finishTranscriptActivityIfNeeded();
        finishSubstopActivityIfNeeded();
        //check if google is enabled
        if (isGoogleMapEnabled) {
            checkPermissionAndGoToFloorGoogleMap(mAdapterRoomIndex, floorName, floorNumber, isMapRequired);
        } else {
            goToFloorMap(mAdapterRoomIndex, floorName, floorNumber, isMapRequired);
        }
    }


    /**
     * For map tours, a missing fine-location grant triggers a request with code 105;
     * onRequestPermissionsResult then restarts the tracker and posts mStartActivity to try again.
     * With the grant already present, the map opens directly.
     */
    private void checkPermissionAndGoToFloorGoogleMap(int selectedRoom, String floorName, String floorNumber, boolean isMapRequired) {
        if (isGoogleMapEnabled) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        105);
            } else if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                //show toast
                Toast.makeText(this, getResources()
                                .getString(R.string.location_permission_denial_message),
                        Toast.LENGTH_LONG).show();
            } else {
                goToFloorMap(selectedRoom, floorName, floorNumber, isMapRequired);
            }
        } else {
            goToFloorMap(floorName, floorNumber, isMapRequired, startMapWithNavigation);
        }

    }

    /**
     * Chooses TourMapActivity for map tours or when the advanced map resource flag is set, and
     * FloorMapActivity otherwise; the two read the map-required flag under different extra keys
     * ("ShowMaps" and "Map").
     */
    private void goToFloorMap(final int currentRoom, String floorName, String floorNumber, boolean isMapRequired) {
        FileLog.d(TAG, "goToFloorMap for roomPosition - " + currentRoom);
        Intent intent;
        // The list-only resource flag forces the map-required extra to true whatever the caller
        // passed.
        if (getResources().getBoolean(R.bool.enable_list_only)) {
            isMapRequired = true;
        }
        if (isGoogleMapEnabled) {
            intent = new Intent(this, TourMapActivity.class);
            intent.putExtra("ShowMaps", isMapRequired);
        } else if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            intent = new Intent(this, TourMapActivity.class);
            intent.putExtra("ShowMaps", isMapRequired);
        } else {
            intent = new Intent(this, FloorMapActivity.class);
            intent.putExtra("Map", isMapRequired);
        }
        intent.putExtra("MapType", isGoogleMapEnabled ? "google" : "image");
        intent.putExtra("SelectedRoom", currentRoom);
        intent.putExtra("SelectedFloor", floorNumber);
        intent.putExtra("SelectedFloorName", floorName);
        intent.putExtra("extra_mansion_id", mMansionId);
        intent.putExtra("extra_mansion_tour_name", mTourName);
        intent.putExtra("ShowNavigation", startMapWithNavigation);
        intent.putExtra("ShowTurnByTurnNavigation", isTurnByTurnNavigationEnabled());
        // Reset right after copying into the intent so the next map launch starts without
        // navigation unless a caller sets it again.
        startMapWithNavigation = false;
        intent.putExtra("TourType", mTourType);

        // Request code 1000; onActivityResult turns the result into a room jump, a buy flow, a
        // tour switch or the exit dialog.
        startActivityForResult(intent, 1000);

    }

    /**
     * Ignores positions outside the loaded room list. It closes any enlarged image and finishes
     * open transcript and substop screens, stores the auto-play choice, then jumps without
     * animation. The local mRoom hides the field; the field itself is updated by onPageSelected
     * through initViewForPosition.
     */
    private void goToRoom(int room, boolean isAutoPlay) {
        if (mRoomList != null && !mRoomList.isEmpty() && room >= 0 && mRoomList.size() > room) {

            final TMansionRoom mRoom = mRoomList.get(room);
            FileLog.d(TAG, "goToRoom for room : " + mRoom.getRoomTitle() + " Autoplay Audio" +
                    mRoom.getRoomAutoplayFeature());
            if (isZoomImage) {
                zoomOutImageView(startScale, zoomImageView);
            }
            finishTranscriptActivityIfNeeded();
            finishSubstopActivityIfNeeded();
            FileLog.d(TAG, "goToRoom for room : " + mRoom.getRoomTitle() + " Autoplay Audio" + isAutoPlay);
            mAutoPlayNextAudio = isAutoPlay;
            mViewPager.setCurrentItem(room, false);
            // Reset after the jump so later auto-play checks treat this change as programmatic
            // rather than a swipe.
            isSwipeToOpen = false;
        }
    }

    /**
     * Does nothing when no room list was loaded, so mViewPager then has no adapter and
     * pagerAdapter stays null.
     */
    private void initViewPager() {
        if (mRoomList != null) {
            pagerAdapter =
                    new ImagePagerAdapter(getSupportFragmentManager(), mRoomList, mTourType, mMansionId);
            mViewPager.setAdapter(pagerAdapter);
            if (getResources().getBoolean(R.bool.enable_smooth_scroll_for_tour_room)) {
                mViewPager.setPageTransformer(false, new NoPageTransformer());
            }
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // Only a user drag sets the swipe flag; programmatic setCurrentItem calls do
                    // not pass through the dragging state.
                    if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                        Log.d(TAG, "onPageScrolled setting isSwipeToOpen = true");
                        isSwipeToOpen = true;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int arg0) {
                    FileLog.d(TAG, "onPageSelected called for position :" + arg0);
                    // Order matters here: substop audio stops first, the old fragment is told it
                    // is hidden while mCurrentItem still holds the old position, then mCurrentItem
                    // moves and the new fragment is told it is shown.
                    stopAudioPlaybackForSubstop();

                    //Notify previous fragment about losing visibility
                    ImageDetailFragment fragmentToHide = pagerAdapter.getCachedItem(mCurrentItem);
                    if (null != fragmentToHide) {
                        fragmentToHide.losingVisibility();
                    }

                    //set current item
                    mCurrentItem = arg0;

                    //notify the current fragment about gaining visibility
                    ImageDetailFragment fragmentToShow = pagerAdapter.getCachedItem(mCurrentItem);
                    if (null != fragmentToShow) {
                        fragmentToShow.gainVisibility();
                    }

                    mCurrentRoomIndex = arg0;

                    // mRoomCount is the room count and serves as the upper bound for the
                    // position. The rating check also runs on every page change.
                    initViewForPosition(mCurrentRoomIndex, mRoomCount);
                    tripped();
                    // The sliding menu's swipe-to-open is turned off again on each page change.
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);


                }

            });
        }
    }

    /**
     * Refreshes mansion data off the main thread while a progress dialog is shown. Afterwards it
     * either shows the interstitial ad when the ads integer resource is 0, which finishes the
     * activity when the ad closes or cannot be shown, or sets RESULT_OK and finishes at once.
     * Neither constructor uses its arguments.
     */
    private class ReloadTask extends AsyncTask {

        public ReloadTask() {

        }

        public ReloadTask(boolean before) {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            ((SmartMansionApplication) getApplication()).getSmartMansionApp().updateMansionData();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            showUpdateProgress(false);
            if (getResources().getInteger(R.integer.google_ads_embedded) == 0) {
                showInterstitialAd();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            showUpdateProgress(true);
        }

    }

    private void reloadDataFromDatabase() {
        new ReloadTask(true).execute();
    }

    /**
     * Does nothing when the dialog factory was not injected; cancelling the progress dialog
     * dismisses it.
     */
    private void showUpdateProgress(boolean bShowProgress) {

        if (dialogFactory == null) {
            return;
        }

        String szMessage = getResources().getString(R.string.please_wait);
        dialogFactory.showProgressDialog(szMessage, bShowProgress
                , this, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
    }

    /**
     * Only in ride mode with a loaded ride: passes the ride name to AppRating's logout handling.
     */
    public void doLogoutAndGoToAuthScreen() {
        FileLog.d(TAG, "goToAuthScreen ");
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRide != null) {
                mAppRating.handleLogout(mRide.getName());
            }
        }
    }

    /**
     * Builds the leave-tour confirmation from a custom layout with custom fonts; "no" only closes
     * it and "yes" closes it and runs executeBackPress.
     */
    private void showExitDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.layout_warning_dialog_fragment, null);
        TextView noButton = (TextView) dialogView.findViewById(R.id.button3);
        TextView yesButton = (TextView) dialogView.findViewById(R.id.button2);
        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.alertTitle);
        TextView dialogMessage = (TextView) dialogView.findViewById(R.id.message);

        TypefaceUtils.setTypeFace(noButton, Typeface.NORMAL);
        TypefaceUtils.setTypeFace(yesButton, Typeface.NORMAL);
        TypefaceUtils.setTypeFace(dialogMessage, Typeface.BOLD);
        TypefaceUtils.setTypeFace(dialogTitle, Typeface.BOLD);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        final Dialog exitDialog = dialogBuilder.create();
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitDialog.dismiss();
                executeBackPress();
            }
        });
        exitDialog.show();
    }

    /**
     * Stops substop audio and starts the background reload, whose completion finishes the
     * activity. It then deletes the directions file when turn-by-turn is on. Ride mode without AWS
     * authentication opens the download popup and finishes; every other case falls through to the
     * default back handling.
     */
    public void executeBackPress() {
        //stop the audio player
        stopAudioPlaybackForSubstop();
        reloadDataFromDatabase();
        if (isTurnByTurnNavigationEnabled()) {
            deleteDirectionJsonFile();
        }

        if (getResources().getBoolean(R.bool.enable_ride_feature) ) {
            if (!getResources().getBoolean(R.bool.enable_aws_authentication)) {
                //on press back to the download tour listing screen.
                DownloadToursPopupActivity.launchPopup(getApplicationContext());
                TourActivity.this.finish();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A child screen that returns cancelled with the "extra_result_data" flag set to true causes
     * the exit dialog to be shown here.
     */
    private void handleCancelResult(final Intent intent) {

        boolean isBackPressed = intent.getBooleanExtra("extra_result_data", false);
        if (isBackPressed) {
            showExitDialog();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // Map result: a buy command starts the buy flow, a switch command forwards the intent
            // upward, and anything else moves the pager to the returned room, defaulting to the
            // current index.
            case 1000: {
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        boolean isbuySelected = intent.getBooleanExtra("extra_tour_buy_command", false);
                        boolean isSwitchTour = intent.getBooleanExtra("extra_tour_switch_command", false);
                        // The map can ask for navigation to be shown the next time it opens; the
                        // flag is stored here and used by the next goToFloorMap.
                        startMapWithNavigation = intent.getBooleanExtra("extra_navigation_data", false);
                        if (isbuySelected) {
                            launchBuyTourFlow(true);
                        } else if (isSwitchTour) {
                            switchTour(intent);
                        } else {
                            int selectedRoom = intent.getIntExtra("extra_room_position", mCurrentRoomIndex);

                            //handle for Demo Tour
                            if (mTourType == 1) {
                                // The map reports positions in the full tour list, so demo tours
                                // convert them back to filtered pager positions.
                                selectedRoom = getAdapterRoomPosition(selectedRoom);
                            }
                            //check if the viewpager is loaded
                            if (mRoomList != null) {
                                // Audio auto-plays on the jump only when the user has not opted
                                // into automatic navigation to rooms.
                                goToRoom(selectedRoom, !getUserOptForAutoNavigationToRoom());
                            } else {
                                mViewPager.setCurrentItem(selectedRoom, false);
                            }
                        }
                    } else {
                        FileLog.d(TAG, "Result data null , remain in same room");
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    if (intent != null) {
                        handleCancelResult(intent);
                    }
                }
                break;
            }
            // Transcript, substop and feedback screens share the same cancelled-result handling.
            case 1001:
            case 1002:
            case 1003: {
                if (resultCode == RESULT_CANCELED && intent != null) {
                    handleCancelResult(intent);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        mShareUtils = new ShareUtils(getApplication());
        // -1 marks "no room yet"; both indices become 0 below when the intent names a tour.
        mCurrentRoomIndex = -1;
        mAdapterRoomIndex = -1;
        mPermissionGranted = false;

        mMansionId = getIntent().getStringExtra("extra_mansion_id");
        mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
        mTourType = getIntent().getIntExtra("TourType", 0);
        mAutoPlayNextAudio = getIntent().getBooleanExtra("extra_autoplay_audio", false);

        // Loading proceeds unless both the mansion id and the tour name are empty; for example, a
        // null id with a tour name still loads.
        if (!(TextUtils.isEmpty(mMansionId) && TextUtils.isEmpty(mTourName))) {

            boolean isRideFeatureEnabled = getResources().getBoolean(R.bool.enable_ride_feature);
            if (isRideFeatureEnabled) {
                // Ride mode finds the ride by tour name on the current user; when none is found
                // the room list is null and the pager stays empty.
                mRide = ((SmartMansionApplication) getApplication())
                        .getSmartMansionApp()
                        .getUser()
                        .findTourByName(mTourName);
                if (mRide != null) {
                    mRoomList = mRide.getRoomList();
                    isGoogleMapEnabled = mRide.isGoogleMapEnabled();
                    mCrossPoints = mRide.getCrossPointList();
                } else {
                    mRoomList = null;
                }
                mTour = null;

            } else {
                mTour = ((SmartMansionApplication) getApplication())
                        .getSmartMansionApp()
                        .getMansion(mMansionId).findTourByName(mTourName);
                if (mTour != null) {
                    // Demo filter example: rooms 1 "Yes", 2 "No" and 3 "yes" give the list [1, 3]
                    // and the map {"1"→0, "3"→2}. The comparison ignores case and skips rooms with
                    // null text.
                    if(mTourType == 1){
                        ArrayList<TMansionRoom> demoRoomList = new ArrayList<>();
                        mRoomList = mTour.getRoomList();
                        mRoomPositionMap = new Hashtable<>();
                        for (int i = 0; i < mRoomList.size(); i++) {
                            TMansionRoom room = mRoomList.get(i);
                            String stopAvailable = room.getRoomStopAvailableText();
                            if (stopAvailable != null && stopAvailable.equalsIgnoreCase("Yes")) {
                                FileLog.d("Add Room to demo list ", room.toString());
                                demoRoomList.add(room);
                                mRoomPositionMap.put(room.getRoomNumber(), i);
                            }
                        }
                        mRoomList = demoRoomList;
                    }else{
                        mRoomList = mTour.getRoomList();
                    }
                    isGoogleMapEnabled = mTour.isGoogleMapEnabled();
                    mCrossPoints = mTour.getCrossPointList();
                    mRide = null;
                }
            }
            // The indices become 0 even when mRoomList is null. In that case mRoomCount stays 0,
            // so initViewForPosition returns without setting mRoom.
            mCurrentRoomIndex = 0;
            mAdapterRoomIndex = 0;
            if (mRoomList != null) {
                mRoomCount = mRoomList.size();
            }

        } else {
            mRide = null;
            mTour = null;
            mRoomList = null;
        }

        if(mTourType == 1) {
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(DEMO_TAG);
        }else{
            ((SmartMansionApplication) getApplication()).getInstrumentation().visitScreen(TAG);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tour);
        ((RelativeLayout) findViewById(R.id.container)).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);

        mMenuButton.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.tour_image_view);
        mExpandableImageView = (ImageView) findViewById(R.id.expanded_image);

        //initialize the AppRating
        mAppRating = new AppRating(TourActivity.this, sharedPreferencesManager);

        initializeBaseView();

        // Ads load only when the feature configuration enables them; otherwise mInterstitialAd
        // stays null and showInterstitialAd finishes directly.
        if (mFeatureConfiguration.isAdsEnabled()) {
            initializeAd();
        }
        initAudioManager();
        // The first room is prepared before the pager is created, so mRoom is already set when the
        // pager and startContextActivity need it.
        initViewForPosition(mCurrentRoomIndex, mRoomCount);
        initViewPager();
        initGlide();
        // Removes any directions file left by an earlier tour before way points are rebuilt for
        // this one.
        if (isTurnByTurnNavigationEnabled()) {
            // delete the directions json file at the beginning of a tour activity.
            deleteDirectionJsonFile();
            mActivityHandler.post(prepareWayPoints);
        }
        // The geofence tracker starts only for map tours that have at least one room.
        if (isGoogleMapEnabled) {
            //Initialise geofence trackers only if google map is enabled and current tour has room list.
            if (mRoomList != null && !mRoomList.isEmpty()) {
                initializeGeofenceTracker();
            }
        }

        //set main menu fragment if sliding menu is enabled.
        if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {
            setBehindContentView(R.layout.menu_frame);
            Fragment mMenuFragment = new MainMenuFragment();
            TourActivity.this.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.menu_frame, mMenuFragment, "mainMenuFragment")
                    .commit();
            if (null != getSlidingMenu()) {
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                getSlidingMenu().setOnClosedListener(this);
            }
        } else {
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        // Unless the landing screen is configured as "Stop", the map is opened after onCreate
        // returns; startContextActivity does nothing when no room was loaded.
        if (!isStopScreenLandingSupported()) {
            FileLog.d(TAG, "navigate to map screen with map navigation : " + isMapScreenLandingSupported());
            mActivityHandler.post(mStartActivity);
        } else {
            FileLog.d(TAG, "Stop landing configured do not navigate to maps");
        }
    }

    /**
     * Creates the image helper and records the display size used as the target size for the
     * enlarged image.
     */
    public void initGlide() {
        mGlideHelper = new GlideHelper(getApplicationContext());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mExpectedHeight = metrics.heightPixels;
        mExpectedWidth = metrics.widthPixels;
    }

    /**
     * Closing the ad finishes the activity; a load failure is only logged, so showInterstitialAd's
     * loaded check falls back to finishing.
     */
    private void initializeAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest request = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                logEvent("Ad is closed!");
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logEvent("Ad failed to load! error code: ");
            }

            @Override
            public void onAdLeftApplication() {
                logEvent("Ad left application!");
            }

            @Override
            public void onAdOpened() {
                logEvent("Ad is opened!");
            }

            @Override
            public void onAdLoaded() {
                logEvent("Ad is loaded!");
            }
        });
        mInterstitialAd.loadAd(request);
    }

    /**
     * Cross-point handling switches on only when cross points exist. The tracker is initialised
     * with rooms and cross points, then created, started and given this activity as listener, in
     * that order. isTrackerInit lets onStart restart it later.
     */
    private void initializeGeofenceTracker() {
        if (mRoomList != null && !mRoomList.isEmpty()) {
            if ((mCrossPoints != null) && (!mCrossPoints.isEmpty())) {
                isCrossPointFeatureEnabled = true;
            }
            //initialize the tour geofence tracker and create it !
            TourGeofenceTracker.getInstance().init(this, mRoomList, mCrossPoints);
            TourGeofenceTracker.getInstance().onCreate();
            //start the tracker.
            TourGeofenceTracker.getInstance().onStart();
            TourGeofenceTracker.getInstance().addListener(this);
            isTrackerInit = true;
        }
    }

    private void logEvent(String event) {
        FileLog.d(TAG, event);
    }

    /**
     * Uses the application's shared audio manager; onDestroy releases it back to the application.
     */
    public void initAudioManager() {
        mAudioManager = ((SmartMansionApplication) getApplication()).getAudioManager();
    }

    /**
     * Marks the jump as programmatic with auto-play requested, then moves to the following pager
     * position.
     */
    public void playNextRoom() {
        sendClickEventTracking("Play Next Audio",
                mRoom.getRoomNumber());
        mAutoPlayNextAudio = true;
        isSwipeToOpen = false;
        mViewPager.setCurrentItem(mCurrentRoomIndex + 1, false);
    }

    /**
     * After a swipe, audio auto-plays only if both the global setting and the room's flag allow
     * it; after a programmatic jump, only the room's flag counts. Example: swiping onto an
     * auto-play room with the global setting off returns false.
     */
    @Override
    public boolean shouldAutoPlayAudio(int position) {
        if (isSwipeToOpen)
            return mFeatureConfiguration.isAutoPlayAudioEnabled() && isRoomAutoPlayEnabled(position) ? true : false;
        else
            return isRoomAutoPlayEnabled(position);
    }

    /**
     * Positions beyond the list, a missing list or a null room all give false.
     */
    private boolean isRoomAutoPlayEnabled(int position) {
        if (mRoomList != null && mRoomList.size() > position) {
            TMansionRoom room = mRoomList.get(position);
            return ((room != null) && (room.getRoomAutoplayFeature())) ? true : false;
        }
        return false;

    }

    /**
     * The menu button toggles the sliding menu when it is enabled, first telling the current
     * fragment whether the menu was showing before the toggle; otherwise it behaves like back and
     * opens the exit dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        FileLog.d(TAG, "onClick for :" + id);

        switch (id) {
            case R.id.action_bar_menu_button: {
                final boolean isEnabled = mFeatureConfiguration.isSlidingMenuEnabled();
                if (isEnabled) {
                    notifyFragmentForMenuToggle(getSlidingMenu() != null && getSlidingMenu().isMenuShowing());

                    TourActivity.this.getSlidingMenu().toggle();

                } else {
                    onBackPressed();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Positions outside [0, totalRoom) are ignored. For example, with an empty or missing list
     * totalRoom is 0 and nothing changes. A valid room becomes mRoom and mCurrentItem, turns on
     * auto-play when its own flag is set, and is reported to tracking.
     */
    public void initViewForPosition(int position, int totalRoom) {
        if (position < 0 || position >= totalRoom) {
            return;
        }
        mRoom = mRoomList.get(position);
        if (null == mRoom) {
            return;
        }
        mCurrentItem = position;

        final String eventLabel = mRoom.getRoomNumber() + " " + mRoom.getRoomTitle();
        FileLog.d(TAG, "goToRoom for room : " + mRoom.getRoomTitle() + " Autoplay Audio" + mRoom.getRoomAutoplayFeature());
        if (mRoom.getRoomAutoplayFeature()) {
            mAutoPlayNextAudio = true;
        }
        if (mTourType == 1) {
            sendEventTracking(DEMO_TAG, eventLabel);
        } else {
            sendEventTracking(TAG, eventLabel);
        }
    }

    /**
     * Stops and removes the substop player only while it is playing or preparing; in any other
     * state the service and substop index are left as they are.
     */
    public void manageAudioPlaybackForSubStop() {
        // Manage background audio state here.
        MusicService mSubstopPlayer = mAudioManager
                .getService("substop_playback");

        if (null != mSubstopPlayer) {
            MusicPlayerListener.State eState = mSubstopPlayer.getState();
            if (eState == MusicPlayerListener.State.Playing
                    || eState == MusicPlayerListener.State.Preparing) {
                mSubstopPlayer.processStopRequest();
                mSubstopPlayer.destroy();
                mAudioManager
                        .setSubstopIndex(-1);
                mAudioManager
                        .removeService("substop_playback");
            }
        }
    }

    /**
     * Unlike manageAudioPlaybackForSubStop, this always resets the substop index and removes the
     * service entry, even when no player exists.
     */
    public void stopAudioPlaybackForSubstop() {
        // Manage background audio state here.
        MusicService srvSubstopPlayer = mAudioManager
                .getService("substop_playback");

        if (null != srvSubstopPlayer) {
            srvSubstopPlayer.processStopRequest();
            srvSubstopPlayer.destroy();
        }
        mAudioManager.setSubstopIndex(-1);
        mAudioManager
                .removeService("substop_playback");
    }

    /**
     * True only while the map has not just been opened, the user has not opted into auto
     * navigation, and the tour uses the map.
     */
    public boolean getNavigateToMap() {
        return mNavigateToMap && !getUserOptForAutoNavigationToRoom() && isGoogleMapEnabled;
    }

    /**
     * Finishing works through a broadcast picked up by the substop screen's receiver; when no
     * substop screen is open nothing receives it.
     */
    public void finishSubstopActivityIfNeeded() {

        Intent intent = new Intent();
        intent.setAction(SubstopActivity.FinishSubstopReceiver.ACTION_FINISH);
        sendBroadcast(intent);
    }

    /**
     * Same broadcast pattern for the transcript popup.
     */
    public void finishTranscriptActivityIfNeeded() {

        Intent intent = new Intent();
        intent.setAction(TranscriptPopupActivity.FinishTranscriptReceiver.ACTION_FINISH);
        sendBroadcast(intent);
    }

    /**
     * Reads the main tour name from mTour and returns it with the mansion id and buy flag as
     * RESULT_OK to the caller, then finishes.
     */
    public void launchBuyTourFlow(boolean isBuyTourWorkFlow) {
        FileLog.d(TAG, "buyTour button cliced , set result ok with boolean");
        mTourName = mTour.getMainTourName();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_tour_buy_command", isBuyTourWorkFlow);
        resultIntent.putExtra("extra_mansion_id", mMansionId);
        resultIntent.putExtra("SelectedTour", mTourName);
        setResult(RESULT_OK, resultIntent);
        TourActivity.this.finish();
    }

    /**
     * Forwards the map's switch intent to the caller with the current tour name added; a null
     * intent leaves the activity open.
     */
    public void switchTour(Intent result) {
        if (result != null) {
            result.putExtra("extra_mansion_tour_name", mTourName);
            setResult(RESULT_OK, result);
            TourActivity.this.finish();
        }

    }

    public boolean isGoogleMapEnabledTour() {
        return isGoogleMapEnabled;
    }

    /**
     * Opens the map for the current room on its floor; the map-required flag is true when the
     * landing screen is "Map" or "Stop". Nothing happens without a current room.
     */
    protected void startContextActivity() {

        FileLog.d(TAG, "TourViewstartContextActivity");
        final boolean isMapRequired = isMapScreenLandingSupported();
        if (mRoom == null) {
            return;
        }
        if (mTourType == 1) {
            mAdapterRoomIndex = getActualRoomPositionForCurrentRoom(mRoom.getRoomNumber());
        }

        goToFloorMap(mRoom.getFloorName(), mRoom.getFloorNumber(),
                isMapRequired, startMapWithNavigation);
    }

    /**
     * A loaded ride's app start page overrides the landing-screen resource; only "Stop", ignoring
     * case, counts.
     */
    private boolean isStopScreenLandingSupported() {
        String start_activity = getResources().getString(R.string.configure_app_landing_screen);
        boolean isStopConfigured = false;
        if (mRide != null) {
            start_activity = mRide.getAppStartPage();
        }

        if ("Stop".equalsIgnoreCase(start_activity)
        ) {
            isStopConfigured = true;
        }
        return isStopConfigured;
    }

    /**
     * Same source as isStopScreenLandingSupported, but "Map" or "Stop" both count.
     */
    private boolean isMapScreenLandingSupported() {

        boolean isMapScreenLandingSupported = false;
        String start_activity = getResources().getString(R.string.configure_app_landing_screen);
        if (mRide != null) {
            start_activity = mRide.getAppStartPage();
        }

        if ("Map".equalsIgnoreCase(start_activity)
                || "Stop".equalsIgnoreCase(start_activity)
        ) {
            isMapScreenLandingSupported = true;
        }
        return isMapScreenLandingSupported;
    }

    /**
     * Preference for automatic navigation to rooms, defaulting to false when the manager is
     * missing or the key was never stored.
     */
    private boolean getUserOptForAutoNavigationToRoom() {
        if (sharedPreferencesManager != null) {
            return sharedPreferencesManager.getBoolean(SharedPreferencesManager.PREFS_USER_OPT_STATE_FOR_ROOM_NAVIGATION, false);
        }
        return false;
    }

    /**
     * Treated like a user swipe, so the global auto-play setting applies to the next room.
     */
    public void goToPreviousRoom() {
        isSwipeToOpen = true;
        mViewPager.setCurrentItem(mCurrentRoomIndex - 1, false);
    }

    public void goToNextRoom() {
        isSwipeToOpen = true;
        mViewPager.setCurrentItem(mCurrentRoomIndex + 1, false);
    }

    /**
     * False when no list is loaded; an empty current room number never matches.
     */
    @Override
    public boolean isRoomSelected(final String room_number) {
        if (mRoomList == null) {
            return false;
        }
        String selected_room_number = "";
        if (mRoomList.get(mCurrentItem) != null) {
            selected_room_number = mRoomList.get(mCurrentItem).getRoomNumber();
        }
        return (!TextUtils.isEmpty(selected_room_number)) && (TextUtils.equals(selected_room_number, room_number));
    }

    /**
     * Arrival at a room's geofence counts as programmatic: it resets the map and swipe flags, then
     * jumps with auto-play when the room may play. With cross points, the room must also belong to
     * the ongoing set. For example, ongoing set 2 and room set 1 means no jump. Each jump raises
     * the room's stop play count by one.
     */
    @Override
    public void onGeofenceReached(int position) {
        FileLog.d(TAG, "onGeofenceReached called for position " + position);
        //reset the flag on geofence tracker call.
        mNavigateToMap = true;
        isSwipeToOpen = false;
        if (mRoomList != null) {
            TMansionRoom room = mRoomList.get(position);

            if (room != null) {
                FileLog.v(TAG, " onGeofenceReached for position :" + position + " with room number " + room.getRoomNumber() + " & Can Play Stop: " + room.canPlayStop() + " & ongoing setValue: " + getOngoingSetValue() + " room set value:" + room.getSetValue());
                boolean shouldplayStop = true;
                if (isCrossPointFeatureEnabled) {
                    // handle check against set value.
                    shouldplayStop = false;
                    if (getOngoingSetValue() == room.getSetValue()) {
                        shouldplayStop = true;
                    }
                }

                if (room.canPlayStop() && shouldplayStop) {
                    int stop_count = room.getStopPlayCount();
                    room.setStopPlayCount(stop_count + 1);
                    goToRoom(position, true);
                }
            }

        }
    }

    /**
     * Cleans up the progress dialog, substop audio, the shared audio manager, the demo index map
     * and, for map tours, the singleton geofence tracker.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogFactory.dismissProgressDialog();
        // Manage background audio state here.
        stopAudioPlaybackForSubstop();
        if (mAudioManager != null) {
            ((SmartMansionApplication) getApplication()).releaseAudioManager();
            mAudioManager = null;
        }
        if (mRoomPositionMap != null) {
            mRoomPositionMap.clear();
            mRoomPositionMap = null;
        }
        if (isGoogleMapEnabled && TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().onDestroy();
            TourGeofenceTracker.onDistroyInstance();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back first closes an enlarged image; only when none is shown does it ask before leaving the
     * tour.
     */
    @Override
    public void onBackPressed() {
        // close the enlarged image first, otherwise ask before leaving
        if (isZoomImage) {
            zoomOutImageView(startScale, zoomImageView);
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 105 comes from the map launch: a grant restarts the tracker and retries the map, a
        // denial shows a toast. Code 106 initialises the geofence tracker on a grant and finishes
        // the activity on a denial.
        switch (requestCode) {
            case 105: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPermissionGranted = true;
                    //if permission has been granted, enable the tracker to start the flow and navigate to room.
                    if (TourGeofenceTracker.getInstance() != null) {
                        TourGeofenceTracker.getInstance().onStart();
                    }
                    // Navigate to the respective tour map activity.
                    mActivityHandler.post(mStartActivity);

                } else {
                    mPermissionGranted = false;
                    //show toast
                    Toast.makeText(this, getResources()
                                    .getString(R.string.location_permission_denial_message),
                            Toast.LENGTH_LONG).show();

                }
                break;
            }
            case 106: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission acquired, initialise tour here.
                    initializeGeofenceTracker();
                } else {
                    Toast.makeText(this, getResources()
                                    .getString(R.string.location_permission_denial_message),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * The listener is detached while paused and attached again in onResume, so geofence callbacks
     * only arrive while the activity is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isGoogleMapEnabled && TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().removeListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //reset the flag on resume of activity
        mNavigateToMap = true;
        if (isGoogleMapEnabled) {
            TourGeofenceTracker.getInstance().addListener(this);
        }
    }

    /**
     * Restarts the tracker only when initializeGeofenceTracker has already run.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isGoogleMapEnabled && TourGeofenceTracker.getInstance() != null) {
            if (isTrackerInit) {
                TourGeofenceTracker.getInstance().onStart();
            }
        }
    }

    /**
     * Keeps the latest tracker location for getCurrentLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
    }

    /**
     * The cross point's target set is parsed as an integer and only ever raises the ongoing value.
     * For example, ongoing 1 and target "3" give 3, and a later "2" is ignored. Non-numeric
     * targets are logged and skipped.
     */
    @Override
    public void onCrossPointReached(int crossPointPosition) {
        FileLog.d(TAG, "onCrossPointReached called for position " + crossPointPosition);
        if (mCrossPoints != null) {
            TCrossPoint crossPoint = mCrossPoints.get(crossPointPosition);
            try {
                int setValue = Integer.parseInt(crossPoint.getToSet());
                FileLog.d(TAG, "onCrossPointReached called with setValue :" + getOngoingSetValue() + " &toSet: " + setValue);
                if (getOngoingSetValue() < setValue) {
                    setOngoingSetValue(setValue);
                    Toast.makeText(this, String.format(Locale.ENGLISH, "Update in set value to %d", getOngoingSetValue()), Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException exception) {
                FileLog.d(TAG, "NumberFormatException while handleCrossPointMarkerPosition" + exception.getMessage());
            }
        }
    }

    @Override
    public void onStepStarted(Step step) {

    }

    /**
     * Passes true, the same value onClick passes when an open menu is toggled closed.
     */
    @Override
    public void onClosed() {
        notifyFragmentForMenuToggle(true);
    }


    //Notify Individual fragments when we switch between menu items
    private void notifyFragmentForMenuToggle(boolean isMenuShowing) {
        ImageDetailFragment fragmentToHide = pagerAdapter.getCachedItem(mCurrentItem);
        if (null != fragmentToHide) {
            fragmentToHide.slideMenuToggle(isMenuShowing);
        }
    }

    /**
     * Deletes the file from the app's private files directory and logs whether it existed and was
     * removed.
     */
    private void deleteDirectionJsonFile() {
        FileLog.d(TAG, "deleteDirectionJsonFile with result " + deleteFile("directions.json"));
    }

    /**
     * Ride mode reads mRide and other modes read mTour. When the one in use is null, the path is
     * empty.
     */
    private String getWayPointsFilePath() {
        // Stays empty when the model for the current mode is missing, which turns turn-by-turn
        // navigation off.
        String dir = "";
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRide != null) {
                dir = mRide.getWayPointsFilePath();
            }
        } else if (mTour != null) {
            dir = mTour.getWayPointsFilePath();
        }
        return dir;
    }

    /**
     * Turn-by-turn is on only when a way point path is set and that asset exists.
     */
    public boolean isTurnByTurnNavigationEnabled() {
        String wayPointsFilePath = getWayPointsFilePath();
        return !TextUtils.isEmpty(wayPointsFilePath) && assetManagerUtil.exists(wayPointsFilePath);
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Defaults to set 1 when no ride or tour is loaded for the current mode.
     */
    private int getOngoingSetValue() {
        int setValue = 1;
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRide != null) {
                setValue = mRide.getOngoingSetValue();
            }
        } else {
            if (mTour != null) {
                setValue = mTour.getOngoingSetValue();
            }
        }
        return setValue;
    }

    /**
     * Writes to the active model only; without one the value is dropped.
     */
    private void setOngoingSetValue(int setValue) {
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            if (mRide != null) {
                mRide.setOngoingSetValue(setValue);
            }
        } else {
            if (mTour != null) {
                mTour.setOngoingSetValue(setValue);
            }
        }
    }

    /**
     * Cancels any running zoom animation and marks the image as zoomed. It loads the full image
     * into the overlay, computes start and end bounds relative to the container, and animates
     * position and scale from the thumbnail to full size.
     */
    public void zoomImageFromThumb(final View thumbView, String imageUrl) {

        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        isZoomImage = true;
        zoomImageView = thumbView;
        loadImageIntoView(imageUrl, mExpandableImageView, mExpectedWidth, mExpectedHeight);
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        thumbView.getGlobalVisibleRect(startBounds);
        findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
        // Both rectangles are made relative to the container's origin so they match the overlay's
        // X and Y coordinates.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);
        float startScale;
        // This widens the start bounds to the container's aspect ratio. Example: a 200x100
        // thumbnail in a 1000x1600 container takes the else branch. startScale = 200/1000 = 0.2,
        // startHeight = 0.2*1600 = 320 and deltaHeight = (320-100)/2 = 110, so top and bottom
        // each move out by 110.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            // Example for this branch: a 100x200 thumbnail in a 1000x1600 container (ratio 0.625 >
            // 0.5) gives startScale = 200/1600 = 0.125, startWidth = 125 and deltaWidth = 12.5;
            // the integer Rect edges truncate after each side moves by 12.5.
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // The thumbnail is hidden so only the growing copy is visible, and the top-left pivot
        // keeps scaling in line with the X and Y animation.
        thumbView.setAlpha(0f);
        mExpandableImageView.setVisibility(View.VISIBLE);
        mExpandableImageView.setPivotX(0f);
        mExpandableImageView.setPivotY(0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .play(ObjectAnimator.ofFloat(mExpandableImageView, View.X,
                        startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(mExpandableImageView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(mExpandableImageView, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(mExpandableImageView,
                        View.SCALE_Y, startScale, 1f));
        animatorSet.setDuration(mShortAnimationDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        animatorSet.start();
        // Kept so a new zoom or a zoom-out can cancel an animation still in progress; the listener
        // clears it on end or cancel.
        mCurrentAnimator = animatorSet;

        final float finalStartScale = startScale;
        // Tapping the enlarged image animates it back to this thumbnail with the scale computed
        // above.
        mExpandableImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomOutImageView(finalStartScale, thumbView);
            }
        });
    }

    /**
     * Both listener methods return false, so Glide handles success and failure itself, including
     * the default placeholder on failure.
     */
    public void loadImageIntoView(String imageUrl, ImageView imageView, int width, int height) {
        mGlideHelper.loadLocalThumbnailBitmap(imageUrl, imageView, width,
                height, R.drawable.default_picture_nothumb, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
    }

    /**
     * Fields shared with zoomOutImageView callers; isZoomImage is true from the start of a zoom-in
     * until a zoom-out begins and is checked by back, goToRoom and goToFloorMap.
     */
    Rect startBounds;
    float startScale;
    private boolean isZoomImage = false;
    private int mShortAnimationDuration;
    private Animator mCurrentAnimator;

    {
        startBounds = new Rect();

    }

    /**
     * Cancels any running zoom and animates the overlay back to the startBounds field's origin at
     * the given scale. isZoomImage is cleared at once, while the thumbnail is restored and the
     * overlay hidden only when the animation ends or is cancelled.
     */
    private void zoomOutImageView(final float startScaleFinal, final View thumbView) {

        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator
                .ofFloat(mExpandableImageView, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(mExpandableImageView,
                                View.Y, startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(mExpandableImageView,
                                View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator
                        .ofFloat(mExpandableImageView,
                                View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                thumbView.setAlpha(1f);
                mExpandableImageView.setVisibility(View.GONE);
                mCurrentAnimator = null;
                // Both branches disable swipe-to-open, so the menu state after zooming out is the
                // same whether or not the sliding menu is enabled.
                if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                } else {
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                thumbView.setAlpha(1f);
                mExpandableImageView.setVisibility(View.GONE);
                mCurrentAnimator = null;
                if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                } else {
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                }
            }
        });
        set.start();
        mCurrentAnimator = set;
        isZoomImage = false;
    }

    /**
     * Shows the ad only with network access and a loaded ad, after which onAdClosed finishes the
     * activity; in every other case the activity finishes right away.
     */
    private void showInterstitialAd() {
        if (NetworkUtils.checkNetworkConnection(getApplicationContext()) && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }
    }
}
