/*
 * Reads the mansion id, tour name, room position, floor name, tour type and map-first flag from
 * the launching intent, then looks up the tour and the chosen room in the application's mansion
 * data. If either cannot be found, it finishes before any view setup. showFloorView swaps a newly
 * built list or map fragment into the container each time the toggle changes; the first view
 * depends on the Map extra and the enable_list_only resource. zoomImageFromThumb and zoomOutImage
 * share mExpandedImage and mZoomThumb: the first grows a full-screen image out of a thumb, the
 * second shrinks it back, and onBackPressed routes to the second while the image is visible.
 */
package com.belritix.smartmansions;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.FloorListFragment;
import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.TourListFragment;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Room list (FloorListFragment) and floor map (FloorMapViewFragment) of an image tour in
 * R.id.fragment_container, switched by the toggle. A picked room comes back as
 * extra_room_position; the activity finishes at once when the selected room cannot be resolved.
 */
public class FloorMapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TAG is both the event-tracking category and the instrumentation screen name; TAG_DEMO
     * replaces it in onResume when the tour type is 1.
     */
    public final static String TAG = "FloorMapView";
    public final static String TAG_DEMO = "DemoFloorMapView";
    private boolean mIgnoreMapClick = false;
    private TTour mTour;
    private TMansionRoom mCurrentRoom;
    private String mFloorName;
    /**
     * Index into the tour's room list; -1 when the SelectedRoom extra is absent, which makes
     * onCreate finish.
     */
    private int mRoomPosition;
    /**
     * 1 selects the demo screen name in onResume; the value is also passed on to the list
     * fragment.
     */
    private int mTourType = 0;
    /**
     * From the Map extra. It decides the first view and also how the toggle's checked state maps
     * to list or map.
     */
    private boolean mOpenMapFirst = false;
    private RelativeLayout mContainer;
    /**
     * Null until the first zoom; after that it stays in mContainer and is reused, which is why
     * onBackPressed checks for null.
     */
    private ImageView mExpandedImage;
    /**
     * The thumb last zoomed from. It is transparent while its image is expanded, and zoomOutImage
     * makes it opaque again.
     */
    private View mZoomThumb;

    public FloorMapActivity() {
        super(R.string.app_name);
    }

    public TTour getTour() {
        return mTour;
    }

    public boolean getIgnoreMapClick() {
        return mIgnoreMapClick;
    }

    public void setIgnoreMapClick(boolean ignoreMapClick) {
        mIgnoreMapClick = ignoreMapClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        // Must come before setContentView, because the framework rejects window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tour_map);
        mContainer = (RelativeLayout) findViewById(R.id.container);
        // Lays the content out as if the navigation bar were hidden, so the layout can extend
        // under it.
        mContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String mansionId = getIntent().getStringExtra("extra_mansion_id");
        String tourName = getIntent().getStringExtra("extra_mansion_tour_name");
        mTourType = getIntent().getIntExtra("TourType", 0);
        mRoomPosition = getIntent().getIntExtra("SelectedRoom", -1);
        mFloorName = getIntent().getStringExtra("SelectedFloorName");
        mOpenMapFirst = getIntent().getBooleanExtra("Map", false);
        // Tracking is sent only when a floor name was passed.
        if (mFloorName != null) {
            sendEventTracking(TAG, mFloorName);
        }
        // Without a mansion id mTour stays null, and the room check below then finishes the
        // activity.
        if (!TextUtils.isEmpty(mansionId)) {
            mTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp()
                    .getMansion(mansionId).findTourByName(tourName);
        }
        ArrayList<TMansionRoom> rooms = (mTour != null) ? mTour.getRoomList() : null;
        // Example: with 5 rooms, positions 0 to 4 pass, while -1 (extra missing) or 5 finish.
        // Returning straight after finish() skips all view setup, so no later code runs with a
        // null mCurrentRoom or mTour.
        if ((rooms == null) || (mRoomPosition < 0) || (mRoomPosition >= rooms.size())) {
            FileLog.d(TAG, "No room at position " + mRoomPosition + ", finishing");
            finish();
            return;
        }
        mCurrentRoom = rooms.get(mRoomPosition);

        initializeBaseView();
        findViewById(R.id.search).setVisibility(View.GONE);
        findViewById(R.id.floor_navigation_bar).setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space in the bar's layout.
        findViewById(R.id.floor_navigation_extra_button).setVisibility(View.INVISIBLE);
        TextView backButton = (TextView) findViewById(R.id.floor_navigation_back_button);
        TypefaceUtils.setTypeFace(backButton, Typeface.NORMAL);
        backButton.setOnClickListener(this);
        findViewById(R.id.action_bar_menu_button).setOnClickListener(this);

        ToggleButton viewToggle = (ToggleButton) findViewById(R.id.toggle_button);
        // List-only builds hide the toggle and its divider and always start on the list, whatever
        // the Map extra says.
        if (getResources().getBoolean(R.bool.enable_list_only)) {
            viewToggle.setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            showFloorView(true);
        } else {
            // Checked, as laid out, shows the first view (the map when "Map" was asked); unchecked the other.
            viewToggle.setBackgroundResource(mOpenMapFirst ? R.drawable.btn_switch : R.drawable.btn_switch_list);
            viewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Compares the checked state with mOpenMapFirst. With map first, checked gives
                    // false (map) and unchecked gives true (list); without it, checked gives the
                    // list and unchecked the map.
                    showFloorView(isChecked != mOpenMapFirst);
                }
            });
            // Starts on the map when Map was set and on the list otherwise. This direct call does
            // not go through the toggle listener.
            showFloorView(!mOpenMapFirst);
        }
        // A null configuration counts as disabled here, so the sliding menu cannot be dragged
        // open.
        if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()) {
            setBehindContentView(R.layout.menu_frame);
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();
            // Margin mode opens the menu only by a drag that starts at the screen edge.
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        } else {
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    /**
     * The rows are built anew each time, because FloorListFragment empties its list when it is
     * destroyed.
     */
    private void showFloorView(boolean showList) {
        // The list gets the whole tour as rows, where a row's index equals its room position, plus
        // the current position, floor name and tour type. The map gets only the current room's map
        // path.
        Fragment content = showList
                ? new FloorListFragment(TourListFragment.createRoomItems(mTour.getRoomList()),
                        mRoomPosition, mFloorName, mTourType)
                : new FloorMapViewFragment(mCurrentRoom.getMapPath());
        // replace removes whichever fragment the container held, so only one view is present after
        // the commit runs.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.fragment_container, content).commit();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an expanded image and only leaves the activity when none is showing.
        if (mExpandedImage != null && mExpandedImage.getVisibility() == View.VISIBLE) {
            zoomOutImage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        FileLog.d(TAG, "onClick for :" + viewId);
        // With the sliding menu enabled this opens or closes it; otherwise it finishes through
        // onMenuHomePressed.
        if (viewId == R.id.action_bar_menu_button) {
            if (mFeatureConfiguration.isSlidingMenuEnabled()) {
                getSlidingMenu().toggle();
            } else {
                onMenuHomePressed();
            }
        } else if (viewId == R.id.floor_navigation_back_button) {
            // Shares the hardware back path, so an expanded image closes before the activity does.
            onBackPressed();
        }
    }

    /**
     * Result code 0 with extra_result_data true asks the caller to go home as well.
     */
    public void onMenuHomePressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_result_data", true);
        // RESULT_CANCELED combined with the true flag tells the caller apart from a plain back
        // press.
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SmartMansionApplication) getApplication()).getInstrumentation()
                .visitScreen(mTourType == 1 ? TAG_DEMO : TAG);
    }

    /**
     * Grows the image over the whole screen out of the thumb; a tap or back shrinks it again.
     */
    public void zoomImageFromThumb(View thumb, String imagePath) {
        FileLog.d(TAG, "zoomImageFromThumb " + imagePath);
        // The view is built once; it is added after the container's existing children, so it is
        // drawn over them, and it fills the container.
        if (mExpandedImage == null) {
            mExpandedImage = new ImageView(this);
            mExpandedImage.setBackgroundColor(Color.BLACK);
            mExpandedImage.setOnClickListener(v -> zoomOutImage());
            mContainer.addView(mExpandedImage, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mZoomThumb = thumb;
        Rect thumbBounds = new Rect();
        Point containerOffset = new Point();
        // Both rectangles are in screen coordinates. Subtracting the container's offset gives the
        // thumb centre in the expanded view's own coordinates. Example: a thumb centred at (300,
        // 500) with the container at (0, 75) gives pivot (300, 425), so the image grows out of the
        // thumb.
        thumb.getGlobalVisibleRect(thumbBounds);
        mContainer.getGlobalVisibleRect(new Rect(), containerOffset);
        mExpandedImage.setPivotX(thumbBounds.exactCenterX() - containerOffset.x);
        mExpandedImage.setPivotY(thumbBounds.exactCenterY() - containerOffset.y);
        // createFromPath yields null when the file cannot be decoded, and then only the black
        // background is shown.
        mExpandedImage.setImageDrawable(Drawable.createFromPath(imagePath));
        // The animation starts at scale 0, so scaling to 1 makes the image grow outward from the
        // pivot.
        mExpandedImage.setScaleX(0f);
        mExpandedImage.setScaleY(0f);
        mExpandedImage.setVisibility(View.VISIBLE);
        // Hiding the thumb makes it look as though the thumb itself becomes the full image;
        // zoomOutImage restores it.
        thumb.setAlpha(0f);
        mExpandedImage.animate().scaleX(1f).scaleY(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    private void zoomOutImage() {
        // Shrinks toward the pivot set on zoom in. Only in the end action is the view hidden, its
        // drawable released and the thumb shown again, so the thumb does not reappear
        // mid-animation.
        mExpandedImage.animate().scaleX(0f).scaleY(0f)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .withEndAction(() -> {
                    mExpandedImage.setVisibility(View.GONE);
                    mExpandedImage.setImageDrawable(null);
                    mZoomThumb.setAlpha(1f);
                });
    }
}
