/*
 * Shows one stop of a tour or ride as either a list or a map in a single fragment container, and a
 * toggle in a custom navigation bar switches between the two. onCreate reads the tour, the room
 * position and the display flags from the intent. It then finds the room list among the user's
 * rides or the mansion's tours, and finishes when the position names no room. Each goTo method
 * replaces the fragment and resets the extra button, whose text later decides between search and
 * the near me dialog. Back and home presses store a preference flag, and home also returns a
 * cancel result that handleCancelResult passes on.
 */
package com.belritix.smartmansions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.fragments.FloorMapViewFragment;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.fragments.TourListFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import javax.inject.Inject;

public class TourMapActivity extends BaseActivity
    implements View.OnClickListener {

  /**
   * Used as the log tag, as the event-tracking category for the floor name, and as the screen name
   * reported in onResume for tours other than the demo.
   */
  public final static String TAG = "TourMapView";
  /**
   * Screen name reported instead of TAG when mTourType is 1.
   */
  public final static String TAG_DEMO = "DemoFloorMapView";
  /**
   * Set to true whenever the list is shown; otherwise it changes only through setIgnoreMapClick.
   */
  private boolean mIgnoreMapClick = false;
  private LinearLayout mNavigationBar;
  private ToggleButton mViewToggle;
  private TTour mTour;
  private TRide mRide;
  private String mMansionId;
  private String mTourName;
  private String mFloorName;
  private TMansionRoom mCurrentRoom;
  /**
   * Fragment currently in fragment_container; each goTo method replaces it with a new instance.
   */
  private Fragment mContent;
  private TextView mBackButton;
  private TextView mExtraButton;
  private ImageButton mMenuButton;
  private SearchView mSearchView;
  /**
   * Index into mRoomList taken from the SelectedRoom extra; it is -1 when the extra is absent,
   * which makes onCreate finish.
   */
  private int mRoomPosition;
  /**
   * Comes from the TourType extra; the value 1 selects the demo screen name in onResume.
   */
  private int mTourType = 0;
  private String mKmlPath;
  private String mContentPath;
  /**
   * Filled from the matching ride or tour in onCreate; stays null when none is found.
   */
  private ArrayList<TMansionRoom> mRoomList = null;
  private ArrayList<TCrossPoint> mCrossPoints = null;
  /**
   * Chooses which view appears first and what the toggle's checked state means; it is forced to
   * true when navigation mode is requested.
   */
  private boolean mOpenMapsFirst = false;
  /**
   * True only when the MapType extra is exactly google; it picks the tour map fragment over the
   * floor map image.
   */
  private boolean isGoogleMap;
  /**
   * One-shot flag: openChooseStopScreen sets it, the next TourListFragment receives it, and it is
   * then cleared.
   */
  private boolean shouldShowMessage = false;
  private boolean shouldStartNavigationMode = false;
  private boolean turnByTurnNavigationEnabled = false;
  /**
   * Single listener slot; a later setSearchExcutedListener call replaces it, and while it is null,
   * queries are dropped.
   */
  private SearchExecuted mSearchExecutedListener;

  public TourMapActivity() {
    // Passes the app name string resource to the BaseActivity constructor.
    super(R.string.app_name);
  }

  /**
   * Receives text from the SearchView listener built in onCreate: either a submitted query or an
   * empty string when the field is cleared.
   */
  public interface SearchExecuted {
    void onSearchExecuted(String query);
  }

  /**
   * Set by TourMapActivity_MembersInjector during the inject call at the top of onCreate.
   */
  @Inject
  protected SharedPreferencesManager sharedPreferencesManager;

  /**
   * List-only mode: hides the toggle and the divider so the map cannot be reached, then shows the
   * list when both a container and a current room exist.
   */
  private void disableNavigationBar() {
    if (mViewToggle != null) {
      mViewToggle.setVisibility(View.GONE);
    }
    ImageView navigationBarDivider = (ImageView) findViewById(R.id.divider);
    if (navigationBarDivider != null) {
      navigationBarDivider.setVisibility(View.GONE);
    }
    View fragmentContainerView = findViewById(R.id.fragment_container);
    if ((fragmentContainerView != null) && (mCurrentRoom != null)) {
      goToFloorListFragment();
    }
  }

  /**
   * What the toggle means depends on mOpenMapsFirst. When maps come first, checked shows the map;
   * otherwise checked shows the list. Either way the checked state, which the layout sets, matches
   * the initial view shown at the end of this method. Nothing happens without a toggle, a fragment container and a
   * current room.
   */
  private void enableNavigationBar() {
    if ((mViewToggle != null) && (findViewById(R.id.fragment_container) != null)
        && (mCurrentRoom != null)) {
      if (mOpenMapsFirst) {
        mViewToggle.setBackgroundResource(R.drawable.btn_switch);
      } else {
        mViewToggle.setBackgroundResource(R.drawable.btn_switch_list);
      }
      mViewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)  {
          if (mOpenMapsFirst) {
            if (isChecked) {
              goToFloorMapFragment();
            } else {
              goToFloorListFragment();
            }
          } else {
            if (isChecked) {
              goToFloorListFragment();
            } else {
              goToFloorMapFragment();
            }
          }
        }
      });

      // The listener fires only on later state changes, so the first view has to be shown directly
      // here.
      if (mOpenMapsFirst) {
        goToFloorMapFragment();
      } else {
        goToFloorListFragment();
      }
    }
  }

  /**
   * Method ot launch floor list view
   */
  private void goToFloorListFragment() {
    mIgnoreMapClick = true;
    if (mExtraButton != null) {
      // With the text empty, onMenuExtraButtonClick takes its search branch.
      mExtraButton.setText("");
      Drawable drawableSearch = getResources().getDrawable(R.drawable.icon_search);
      mExtraButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableSearch, null);
      mExtraButton.setVisibility(View.VISIBLE);
    }
    // shouldShowMessage is read here and cleared right after, so only this list instance receives
    // it.
    mContent = new TourListFragment(mMansionId, mTourName, mRoomPosition, mFloorName, mTourType, shouldShowMessage);
    // The replace is not added to the back stack, so back leaves the activity instead of returning
    // to the previous view.
    getSupportFragmentManager().beginTransaction().replace(
        R.id.fragment_container, mContent).commit();
    shouldShowMessage = false;
  }

  /**
   * Method ot launch floor map view
   */
  private void goToFloorMapFragment() {
    if (mExtraButton != null) {
      mExtraButton.setCompoundDrawables(null, null, null, null);
      // onMenuExtraButtonClick compares the button text against this string to open the near me
      // dialog.
      mExtraButton.setText(getResources().getString(R.string.navigation_bar_near_me_button_text));
      if (getResources().getBoolean(R.bool.enable_near_me_feature)) {
        mExtraButton.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE rather than GONE keeps the button's space in the bar.
        mExtraButton.setVisibility(View.INVISIBLE);
      }
    }
    if (isGoogleMap) {
      mContent = new TourMapViewFragment(
          mTour, mRide, mRoomList, mCrossPoints, mRoomPosition, mTourType, mKmlPath, mContentPath,
          shouldStartNavigationMode, turnByTurnNavigationEnabled);
    } else {
      // Needs mCurrentRoom; enableNavigationBar wires the toggle only after it confirms a current
      // room.
      mContent = new FloorMapViewFragment(mCurrentRoom.getMapPath());
    }
    getSupportFragmentManager().beginTransaction().replace(
        R.id.fragment_container, mContent).commit();
  }

  public boolean getIgnoreMapClick() {
    return mIgnoreMapClick;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only code 1001 coming back as RESULT_CANCELED with an intent is examined; handleCancelResult
    // then decides based on the intent's flag.
    if (requestCode == 1001 && resultCode == RESULT_CANCELED
        && data != null) {
      handleCancelResult(data);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Stores the auto-navigation opt as true, then finish is called explicitly after the base
    // handling.
    updateUserOptForAutoNavigationToRoom(true);
    finish();
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    FileLog.d(TAG, "onClick for :" + viewId);
    // The menu button opens the sliding menu when that feature is on, and otherwise acts as home.
    if (viewId == R.id.action_bar_menu_button) {
      if (mFeatureConfiguration.isSlidingMenuEnabled()) {
        getSlidingMenu().toggle();
      } else {
        onMenuHomePressed();
      }
    } else if (viewId == R.id.floor_navigation_back_button) {
      onBackPressed();
    } else if (viewId == R.id.floor_navigation_extra_button) {
      onMenuExtraButtonClick();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    ((SmartMansionApplication) getApplicationContext()).applicationComponent.inject(this);
    super.onCreate(savedInstanceState);
    FileLog.d(TAG, "onCreate");
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_tour_map);
    RelativeLayout currentView = (RelativeLayout) findViewById(R.id.container);
    // Lays the content out as if the navigation bar were hidden, without actually hiding it.
    currentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    // Keeps the screen on while this window is visible.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    mMansionId = getIntent().getStringExtra("extra_mansion_id");
    mTourType = getIntent().getIntExtra("TourType", 0);
    mTourName = getIntent().getStringExtra("extra_mansion_tour_name");
    mRoomPosition = getIntent().getIntExtra("SelectedRoom", -1);
    mFloorName = getIntent().getStringExtra("SelectedFloorName");
    mOpenMapsFirst = getIntent().getBooleanExtra("ShowMaps", false);
    shouldStartNavigationMode = getIntent().getBooleanExtra("ShowNavigation", false);
    turnByTurnNavigationEnabled = getIntent().getBooleanExtra("ShowTurnByTurnNavigation", false);
    String mapType = getIntent().getStringExtra("MapType");
    // Null, empty and differently cased values all give false; TextUtils.equals is case-sensitive,
    // so Google is not a match.
    isGoogleMap = !TextUtils.isEmpty(mapType) && TextUtils.equals(mapType, "google");
    if (shouldStartNavigationMode) {
      // Navigation mode needs the map, so the map is forced to come first.
      mOpenMapsFirst = true;
    }

    if (mFloorName != null) {
      sendEventTracking(TAG, mFloorName);
    }

    // The lookup runs when either the mansion id or the tour name is non-empty; the ride branch
    // uses only the name, while the tour branch uses both.
    if (!TextUtils.isEmpty(mMansionId) || !TextUtils.isEmpty(mTourName)) {
      if (getResources().getBoolean(R.bool.enable_ride_feature)) {
        // A resource flag picks the user's rides over the mansion's tours, so at most one of mRide
        // and mTour gets set.
        mRide = ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser().findTourByName(mTourName);
        if (mRide != null){
          mRoomList = mRide.getRoomList();
          mKmlPath = mRide.getKmlPath();
          mContentPath = mRide.getContentPath();
          mCrossPoints = mRide.getCrossPointList();
        }
      } else {
        mTour = ((SmartMansionApplication) getApplication()).getSmartMansionApp()
            .getMansion(mMansionId).findTourByName(mTourName);
        if (mTour != null) {
          mRoomList = mTour.getRoomList();
          mCrossPoints = mTour.getCrossPointList();
          mKmlPath = mTour.getKmlFilePath();
          mContentPath = mTour.getContentPath();
        }
      }
    } else {
      // Both identifiers are empty, so no room list is loaded and the room check below finishes
      // the activity.
      mTour = null;
    }
    initializeBaseView();
    mSearchView = (SearchView) findViewById(R.id.search);
    mSearchView.setVisibility(View.GONE);
    mNavigationBar = (LinearLayout) findViewById(R.id.floor_navigation_bar);
    mNavigationBar.setVisibility(View.VISIBLE);
    mBackButton = (TextView) findViewById(R.id.floor_navigation_back_button);
    TypefaceUtils.setTypeFace(mBackButton, Typeface.NORMAL);
    mBackButton.setOnClickListener(this);
    mExtraButton = (TextView) findViewById(R.id.floor_navigation_extra_button);
    TypefaceUtils.setTypeFace(mExtraButton, Typeface.NORMAL);
    mExtraButton.setOnClickListener(this);
    mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
    mMenuButton.setOnClickListener(this);
    // Example: with five rooms, SelectedRoom 2 gives the third room, while -1 or 5 takes the else
    // branch.
    if ((mRoomList != null) && (mRoomPosition >= 0) && (mRoomPosition < mRoomList.size())) {
      mCurrentRoom = mRoomList.get(mRoomPosition);
    } else {
      mCurrentRoom = null;
      // finish() does not stop this method; the rest still runs, and enableNavigationBar then does
      // nothing because mCurrentRoom is null.
      finish();
    }

    //Setting up listener for the search. A submitted query is passed to the listener;
    //an emptied query is passed on at once.
    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

      @Override
      public boolean onQueryTextChange(String newText) {
        if (TextUtils.isEmpty(newText) && mSearchExecutedListener != null) {
          mSearchExecutedListener.onSearchExecuted(newText);
        } else {
          FileLog.d(TAG, "Not executing search , waiting for user enter press");
        }
        // Returning true marks the change as handled by this listener.
        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        FileLog.d(TAG, "Searching for: " + query);
        // Hiding the search view and showing the bar again undoes onSearchButtonClicked.
        mSearchView.setVisibility(View.GONE);
        mNavigationBar.setVisibility(View.VISIBLE);
        if (mSearchExecutedListener != null) {
          mSearchExecutedListener.onSearchExecuted(query);
        }
        // Returning true tells the SearchView the query was handled, so it starts no search intent
        // of its own.
        return true;
      }
    });
    // This must be looked up before the enable or disable call below, since both read mViewToggle.
    mViewToggle = (ToggleButton) findViewById(R.id.toggle_button);
    if (getResources().getBoolean(R.bool.enable_list_only)) {
      disableNavigationBar();
    } else {
      enableNavigationBar();
    }
    // The sliding menu is set up only when enabled: the behind view holds MainMenuFragment and
    // opens with a margin swipe. Otherwise touch is turned off so the menu cannot be dragged open.
    if (mFeatureConfiguration != null && mFeatureConfiguration.isSlidingMenuEnabled()){
      setBehindContentView(R.layout.menu_frame);
      getSupportFragmentManager().beginTransaction().replace(
          R.id.menu_frame, new MainMenuFragment(), "mainMenuFragment").commit();
      getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    } else {
      getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }
  }

  /**
   * Handles click for extra button in the navigation bar. Extra button will launch search and near me views.
   */
  public void onMenuExtraButtonClick() {
    // The mode is read from the button text: the map view sets the near me text and the list view
    // clears it, so any other text means search.
    String extraButtonTitle = mExtraButton.getText().toString();
    if (getResources().getString(R.string.navigation_bar_near_me_button_text).equalsIgnoreCase(extraButtonTitle)) {
      onNearMeButtonClicked();
    } else {
      onSearchButtonClicked();
    }
  }

  /**
   * Handles the menu home click.
   */
  public void onMenuHomePressed() {
    // Home returns RESULT_CANCELED with extra_result_data true; a caller that handles it as
    // handleCancelResult does also finishes, so the stack unwinds.
    updateUserOptForAutoNavigationToRoom(true);
    Intent resultIntent = new Intent();
    resultIntent.putExtra("extra_result_data", true);
    setResult(RESULT_CANCELED, resultIntent);
    finish();
  }

  /**
   * Shows the near me choices; a choice opens a search in Google Maps.
   */
  public void onNearMeButtonClicked() {
    FileLog.d(TAG, "onNearMeButtonClicked");
    // Passing -1 opens the dialog with no item checked.
    showAlertDialog(-1);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (mTourType == 1) {
      ((SmartMansionApplication) getApplication()).getInstrumentation()
          .visitScreen(TAG_DEMO);
    } else {
      ((SmartMansionApplication) getApplication()).getInstrumentation()
          .visitScreen(TAG);
    }
  }


  /**
   * Opens up the Search view on the top of custom navigational bar.
   */
  public void onSearchButtonClicked() {
    FileLog.d(TAG, "onSearchButtonClicked");
    mSearchView.setQueryHint(getResources().getString(R.string.search_hint_text));
    // Clears any earlier query without submitting it.
    mSearchView.setQuery("", false);
    mSearchView.setVisibility(View.VISIBLE);
    // The search view takes the bar's place until a query is submitted.
    mNavigationBar.setVisibility(View.GONE);
  }

  /**
   * Switches to the list with the one-shot message by setting the toggle to whichever checked
   * state means list under mOpenMapsFirst. If the toggle already shows the list, its state does
   * not change, no listener call happens, and the flag waits for the next list.
   */
  public void openChooseStopScreen(){
    if (mViewToggle != null){
      shouldShowMessage = true;
      mViewToggle.setBackgroundResource(R.drawable.btn_switch_list);
      if(mOpenMapsFirst) {
        mViewToggle.setChecked(false);
      } else {
        mViewToggle.setChecked(true);
      }
    }
  }

  public void setIgnoreMapClick(boolean ignoreMapClick) {
    mIgnoreMapClick = ignoreMapClick;
  }

  public void setSearchExcutedListener(SearchExecuted listener) {
    mSearchExecutedListener = listener;
  }

  /**
   * Finishes with the same intent only when extra_result_data is true; a cancel without that flag
   * leaves this activity open.
   */
  private void handleCancelResult(Intent data) {
    boolean result = data.getBooleanExtra("extra_result_data",
        false);
    if (result) {
      setResult(RESULT_CANCELED, data);
      finish();
    }
  }

  private void showAlertDialog(final int current) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setTitle(R.string.navigation_bar_near_me_button_text);
    // current is the preselected index, where -1 means none; it is passed on only for logging.
    dialogBuilder.setSingleChoiceItems(R.array.near_me_menu_items, current, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        handleAlertDialogChoice(which, current);
      }
    });
    dialogBuilder.show();
  }

  private void handleAlertDialogChoice(int choice, int current) {
    FileLog.d(TAG, "handleAlertDialogChoice which " + choice + " current " + current);
    String query = null;
    String[] menuItems = getResources().getStringArray(R.array.near_me_menu_items);
    if (choice < menuItems.length) {
      // The text is lowercased, so both the comparison below and the query are case-insensitive.
      query = menuItems[choice].toLowerCase();
    }
    if (!TextUtils.isEmpty(query)) {
      // This one item label is replaced by a shorter search term.
      if ("riderco office".equalsIgnoreCase(query)) {
        query = "riderco";
      }
      // A geo URI with coordinates 0,0 and a q parameter asks a map app to search for the text; an
      // item labelled Cafe would give geo:0,0?q=cafe.
      Uri uri = Uri.parse("geo:0,0?q=".concat(query));
      FileLog.d(TAG, "handleAlertDialogChoice executing search for query " + uri.toString());
      Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
      // Limits the intent to the Google Maps app.
      mapIntent.setPackage("com.google.android.apps.maps");
      startActivity(mapIntent);
    } else {
      FileLog.d(TAG, "handleAlertDialogChoice empty query not executing search");
    }
  }

  /**
   * Stores whether the user opted for auto navigation to a room.
   */
  private void updateUserOptForAutoNavigationToRoom(boolean isChecked) {
    // The field is null when injection did not happen, and then nothing is stored.
    if (sharedPreferencesManager != null) {
      FileLog.d(TAG, "updateUserOptForAutoNavigationToRoom with value " + isChecked);
      // Both callers pass true.
      sharedPreferencesManager.putBoolean(SharedPreferencesManager.PREFS_USER_OPT_STATE_FOR_ROOM_NAVIGATION, isChecked);
      sharedPreferencesManager.apply();
      sharedPreferencesManager.commit();
    }
  }
}
