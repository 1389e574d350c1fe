/*
 * Draws a tour's rooms and cross points as markers with outline circles on a Google map held in a
 * child SupportMapFragment, optionally adding a KML layer and an offline tile overlay, and
 * switches the camera between a preview that fits all rooms and a my-location mode that follows
 * the user. Geofence tracker callbacks, registered in onStart and removed in onStop, drive
 * navigation. Reaching a room's geofence, or tapping its info window, turns the marker title back
 * into a room index and finishes the host activity with that index as its result. Reaching a cross
 * point raises the ongoing set value on the ride or tour. With turn-by-turn enabled, a presenter
 * fetches or restores direction steps, which are drawn as polylines, handed to the tracker and
 * shown in a ticker with arrow, instruction and distance, and straying more than 80 meters from
 * the route raises a popup. The preview toggle state is kept in shared preferences, so the camera
 * methods read it before moving the camera.
 */
package com.belritix.smartmansions.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.maputils.CustomMapTileProvider;
import com.belritix.smartmansions.maputils.SphericalUtil;
import com.belritix.smartmansions.service.GeofenceTrackerListner;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.zalnenor.android.ui.navigation.model.WayPointManagerImpl;
import com.zalnenor.android.ui.navigation.presenter.MapPresentable;
import com.zalnenor.android.ui.navigation.presenter.MapPresenter;
import com.zalnenor.android.ui.navigation.view.MapViewable;
import com.akexorcist.googledirection.model.Step;
import com.akexorcist.googledirection.util.DirectionConverter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as map, marker, info-window, location-button, play-services connection, dialog-cancel and
 * geofence/direction listener at once; map listeners are attached in initMap, the tracker listener
 * in onStart, and the presenter built in initDirectionView reports back through the overriding
 * direction and step callbacks further down.
 */
public class TourMapViewFragment extends Fragment implements GoogleMap.OnMarkerClickListener, GeofenceTrackerListner,
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, DialogInterface.OnCancelListener, MapViewable {
    /**
     * Static and not final: onViewCreated overwrites it with the default_zoom_level resource, so
     * every instance shares whichever value was loaded last, and a field initialized from it at
     * construction (mPreviousZoomLevel) sees the value current at that moment.
     */
    public static int DEFAULT_ZOOM_LEVEL = 18;
    public static final String TAG = "TourMapViewFragment -";
    private GoogleMap mMap;

    private Activity mActivity;
    private TTour mTour;
    private TRide mRide;
    /**
     * Room list in display order; index i here is the same as index i in mMarkerRainbow and the
     * room number passed to onGeofenceReached, because addMarkersToMap adds one marker per room in
     * this order.
     */
    ArrayList<TMansionRoom> tourRooms;
    /**
     * Cross points in the order their markers are added to mCrossOverRainbow, so the pointNumber
     * given to onCrossPointReached indexes both.
     */
    ArrayList<TCrossPoint> crossPoints;
    /**
     * Index into tourRooms of the stop that openNavigationModeTillChosenStop routes to.
     */
    private int mRoomIndex;
    /**
     * KML is read from this file path only when the KML line feature is enabled and the path is
     * non-empty.
     */
    private String kmlFilePath;
    /**
     * Base path for offline tiles: the tiles subpath under it must exist for the overlay, and the
     * path itself is handed to CustomMapTileProvider as the tiles database file.
     */
    private String contentPath;

    private SupportMapFragment mMapFragment;
    private Location mCurrentLocation;

    private ToggleButton mExtraToggleButton;

    /**
     * Fallback delimiter used by navigateToMarkerItemStop when a marker title contains no
     * separator.
     */
    private static String DEFAULT_ROOM_TITLE_PREFIX = "-";
    /**
     * Prefixed to every cross point marker title; render and handleCrossPointMarkerPosition rely
     * on it to tell cross point markers from room markers.
     */
    private static String DEFAULT_CROSS_POINT_TITLE_PLACEHOLDER = "x";
    /**
     * Placed between room number and room title when building room marker titles, and searched
     * first when parsing the number back out.
     */
    private static String DEFAULT_MARKER_TITLE_SEPARATOR = " ";

    /**
     * Room markers, one per room in tourRooms order, so list position equals room index.
     */
    private final List<Marker> mMarkerRainbow = new ArrayList<>();
    /**
     * Cross point markers in crossPoints order.
     */
    private final List<Marker> mCrossOverRainbow = new ArrayList<>();
    /**
     * Turns true once any cross point marker is added; from then on a geofence-triggered room
     * opens only when its set value matches the ongoing set.
     */
    private boolean isCrossPointFeatureEnabled = false;

    private boolean mIsZooming = false;
    /**
     * Marks that the user moved the map by tap, long tap or an unrequested zoom; while true
     * onGoToLocation stops recentering on location updates.
     */
    private boolean mMapClicked = false;

    /**
     * A value of 1 together with a stop-available text of "No" makes goToTourRoom show the buy
     * popup instead of opening the room.
     */
    private int mTourType= 0;


    /**
     * Zoom seen by the previous camera change, compared against the new zoom to detect zooming,
     * and reused as the zoom when the location button is pressed in preview mode.
     */
    private float mPreviousZoomLevel = DEFAULT_ZOOM_LEVEL;
    /**
     * At or above this many meters the distance text switches to kilometers; below it whole meters
     * are shown.
     */
    private static final int DISPLAY_METER_UNIT_DISTANCE_VALUE = 1000;
    /**
     * At or above this many feet the distance text switches to miles; below it whole feet are
     * shown.
     */
    private static final int DISPLAY_FEET_UNIT_DISTANCE_VALUE = 1000;

    private FeatureConfiguration mFeatureSet;

    /**
     * Zero bearing and tilt give a north-up, untilted camera whenever a default camera is applied.
     */
    private static int DEFAULT_CAMERA_BEARING = 0;
    private static int DEFAULT_CAMERA_TILT = 0;

    private ImageView directionArrow;
    private TextView directionText;
    private TextView distanceText;
    /**
     * Step shown in the direction ticker; its start location is the reference point for the
     * distance text, and onStepStarted skips a step object that is already this one.
     */
    private Step ongoingStep;
    private LinearLayout directionTicker;
    private ImageButton startNavigation;

    protected SharedPreferencesManager mSharedPreferencesManager;
    /**
     * Screen metrics whose pixel width feeds getOneMileZoomLevel.
     */
    private DisplayMetrics mDisplayMetrix;
    /**
     * The distance in meter within which the user counts as being at the tour start location.
     */
    private static final int START_TOUR_DISTANCE_OFFSET = 500;

    /**
     * Tags of the map controls whose layout gets adjusted.
     */
    private static final String VIEW_TAG_MY_LOCATION_BUTTON = "GoogleMapMyLocationButton";
    private static final String VIEW_TAG_COMPASS_BUTTON = "GoogleMapCompass";

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; it runs the delayed navigation and cached-direction runnables.
     */
    private Handler mActivityHandler = new Handler();

    private DialogFactory dialogFactory;

    /**
     * Latch that stops repeated deviation popups: set when a popup is shown, cleared when the
     * dialog is cancelled, when a direction request completes or fails, or when a later location
     * lies back on the route.
     */
    private boolean isDeviateActionTaken = false;
    /**
     * Polylines currently drawn for the route; an empty or null list means no route, as tested by
     * isPolylineAvailable.
     */
    private List<Polyline> polylinePaths;
    /**
     * All points of all route polylines flattened into one list, used for the 80 meter on-path
     * test.
     */
    private List<LatLng> polylinePoints;

    /**
     * Created only in initDirectionView, when turn-by-turn is enabled and the root view exists;
     * otherwise it stays null.
     */
    private MapPresentable mapPresentable;

    private boolean isTurnByTurnEnabled;

    /**
     * When true, the next map init or location update schedules navigation to the chosen stop;
     * openNavigationModeTillChosenStop sets it back to true if no location is known yet.
     */
    private boolean openNavigationMode = false;

    /**
     * Keeps every argument in a field; mbtilePath becomes contentPath, room becomes mRoomIndex,
     * and isNavigationMode asks for navigation to that room as soon as a location is available.
     */
    public TourMapViewFragment(TTour tour, TRide ride, ArrayList<TMansionRoom> rooms, ArrayList<TCrossPoint> points,
                                  int room, int type, String kmlPath, String mbtilePath, boolean isNavigationMode, boolean isTurnByTurnOpted) {
        mTour = tour;
        mRide = ride;
        tourRooms = rooms;
        crossPoints = points;
        mTourType = type;
        mRoomIndex = room;
        kmlFilePath = kmlPath;
        contentPath = mbtilePath;
        openNavigationMode = isNavigationMode;
        isTurnByTurnEnabled = isTurnByTurnOpted;
    }

    /**
     * Leaves every tour field at its default, so tourRooms and crossPoints stay null and the null
     * checks in the marker and room methods apply.
     */
    public TourMapViewFragment() {
    }

    /**
     * The inflated layout must hold extra_toggle_button and mapFragmentContainer, plus the
     * direction views looked up by initDirectionView when turn-by-turn is enabled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout. marker_demo , container, false);
    }

    /**
     * Order matters: preferences, display metrics and the zoom resource are loaded before the map
     * is requested, because initMap and the camera listener read them, and the direction controls
     * are built before getMapAsync so mapPresentable exists when initMap reaches
     * manageNavigationModeFlag.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        dialogFactory = new DialogFactory();
        mFeatureSet = ((SmartMansionApplication) mActivity.getApplication()).getFeatureConfiguration();
        mSharedPreferencesManager = new SharedPreferencesManager(mActivity.getApplicationContext(), SharedPreferencesManager.PREFS_FILE_NAME);
        mDisplayMetrix = getResources().getDisplayMetrics();
        // Overwrites the shared static default zoom from resources before any camera code reads
        // it.
        DEFAULT_ZOOM_LEVEL = getResources().getInteger(R.integer. default_zoom_level );

        mExtraToggleButton = (ToggleButton) view.findViewById(R.id. extra_toggle_button );
        // The toggle's checked state means preview mode and unchecked means my-location mode; the
        // listener fires only on a real change, which is why initPreviewUI calls the mode methods
        // directly when the toggle already shows the wanted state.
        mExtraToggleButton.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    if (isChecked) {
                        openPreviewMode();
                    } else {
                        openMyLocationMode();
                    }
                }
        );

        initializeDirectionControls();
        /*
         * Get the mMapFragment.
         */
         final FragmentManager fm = getChildFragmentManager();
        // Looks up a map fragment that the child fragment manager may have restored, so a second
        // map is not added on view re-creation.
        mMapFragment = (SupportMapFragment) fm.findFragmentByTag("mMapFragment");
        if (mMapFragment == null) {
            mMapFragment = new SupportMapFragment();
            final FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id. mapFragmentContainer , mMapFragment, "mMapFragment");
            fragmentTransaction.commit();
            // Runs the add at once so the map fragment is attached and its view can be found later
            // by updateMapControlPlacing.
            fm.executePendingTransactions();
        }
        // onMapReady is called back once the map is available, and all map setup happens there.
        mMapFragment.getMapAsync(this);

        mFeatureSet = ((SmartMansionApplication) mActivity.getApplication()).getFeatureConfiguration();
    }

    /**
     * Writes to the ride when the ride feature is enabled and a ride exists, otherwise to the
     * tour; with neither present the value is dropped.
     */
    private void setOngoingSetValue(int setValue) {
        if(getResources().getBoolean(R.bool.enable_ride_feature) && mRide!=null){
            mRide.setOngoingSetValue(setValue);
        }else if(mTour!=null){
            mTour.setOngoingSetValue(setValue);
        }
    }

    /**
     * Reads from the same source setOngoingSetValue writes to, and returns 1 when neither ride nor
     * tour is available.
     */
    private int getOngoingSetValue() {
        if(getResources().getBoolean(R.bool.enable_ride_feature) && mRide!=null){
            return mRide.getOngoingSetValue();
        }else if(mTour!=null){
            return mTour.getOngoingSetValue();
        }
        return 1;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the tour is cleared, set values come from the ride or default to 1, and
        // handleCrossPointMarkerPosition returns early if the ride is also null.
        mTour = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Initialize MAP specific settings.
     */
    private void initMap(GoogleMap googleMap) throws SecurityException {
        // Setup order: listeners first, then UI settings, then markers and circles, then the
        // optional offline overlay (which may move the camera), then the preview or my-location
        // camera, and last the navigation flag, which may post delayed route work.
        mMap = googleMap;
        mMap.setMapType(GoogleMap. MAP_TYPE_NORMAL );
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMyLocationButtonClickListener(this);
        // Treats a camera change as a user zoom only when the zoom differs from the last one, is
        // not the one-mile level that updateToDefaultCamera applies, and the map is in my-location
        // mode.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition pos) {
                if (mPreviousZoomLevel != pos.zoom && pos.zoom != getOneMileZoomLevel(mDisplayMetrix)) {
                    if (!getPreviewButtonState()) {
                        mIsZooming = true;
                        boolean ignoreMapClick = getIgnoreMapClick();
                        if (isAdded() && null != TourMapViewFragment.this.mActivity) {
                            // The zoom counts as the user's unless the host asked to ignore the
                            // next one; that request is used up here. Once set, mMapClicked stays
                            // true until openMyLocationMode clears it. While it is true,
                            // onGoToLocation stops following the user's position.
                            mMapClicked = mMapClicked || !ignoreMapClick;
                            setIgnoreMapClick(false);
                        }
                        Log.d(TAG, "onCameraChange called Zoom changed -" + pos.zoom + " mIsZooming" + mIsZooming + " mMapClicked = "
                                + mMapClicked);
                    }
                }
                // Updated on every camera change, including ignored ones, so the next comparison
                // is always against the latest zoom.
                mPreviousZoomLevel = pos.zoom;
            }
        });
        // Any tap stops auto-follow until openMyLocationMode clears mMapClicked.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                FileLog.d(TAG, "onMapClick called");
                mMapClicked = true;
            }
        });

        // A long tap stops auto-follow in the same way as a tap.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                FileLog.d(TAG, "OnMapLongClickListener called");
                mMapClicked = true;
            }
        });

        // Calls setMyLocationEnabled, which throws SecurityException without location permission;
        // the exception leaves initMap, so markers and overlays are not added and onMapReady only
        // logs it.
        initMapForSettings(mMap);

        addMarkersToMap();

        // Offline tiles are considered only when the tour's content path holds a tiles entry.
        if (isOfflineMapsSupportedForTour()) {
            addOfflineTilesOverlay();
        } else {
            FileLog.d(TAG, "offline map is not supported for tour, skip adding offline tiles overlay");
        }

        // Applies the saved preview or my-location camera now that markers exist;
        // addOfflineTilesOverlay may already have called it, and the second call reapplies the
        // same mode.
        initPreviewUI();
        // Runs the navigation check once at map ready as well as on location updates, so a
        // requested or cached route is handled even before the first new fix.
        if(isTurnByTurnNavigationEnabled()) {
            manageNavigationModeFlag();
        }
    }

    /**
     * Silences the lint permission warning only; at runtime a missing permission still surfaces as
     * the SecurityException declared by initMap.
     */
    @SuppressLint("MissingPermission")
    private void initMapForSettings(final GoogleMap googleMap) {

        final UiSettings uiSetting = googleMap.getUiSettings();

        mMap.setMyLocationEnabled(true);
        uiSetting.setZoomControlsEnabled(false);
        uiSetting.setMyLocationButtonEnabled(true);
        uiSetting.setCompassEnabled(true);
        uiSetting.setScrollGesturesEnabled(true);
        uiSetting.setZoomGesturesEnabled(true);
        uiSetting.setTiltGesturesEnabled(true);
        uiSetting.setRotateGesturesEnabled(true);
        uiSetting.setMapToolbarEnabled(true);
        googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        // Moves the built-in location and compass controls to the bottom of the map.
        updateMapControlPlacing();
    }

    // load KML Type file
    private void loadKmlFile(String kmlFilePath, int zIndex) {
        // Reads the whole KML file into a layer at the given z-index; any read or parse failure is
        // logged and the map goes on without the layer, and the stream is closed in every case.
        InputStream stream = null;
        try {
            File kmlFile = new File(kmlFilePath);
            stream = new FileInputStream(kmlFile);

            KmlLayer layer = new KmlLayer(mMap, stream, getContext(), zIndex);

            // Adding the KML Layer to the mMap.
            layer.addLayerToMap();

        } catch (IOException ioException) {
            Log.d(TAG, ioException.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioException) {
                    Log.d(TAG, ioException.toString());
                }
            }
        }
    }

    /**
     * Add offline map tiles overlay.
     */
    private void addOfflineTilesOverlay() {
        // Runs when offline or when the custom maps feature is on: the base map is set to none so
        // only the local tiles show, the overlay sits at z-index 1, and zoom is capped at the
        // highest level the tiles support.
        if (!isNetworkAvailable() || getResources().getBoolean(R.bool.enable_custom_maps_feature)) {
            mMap.setMapType(GoogleMap. MAP_TYPE_NONE );
            File mapTilesDBFile = new File(contentPath);
            int maxZoomLevel = getResources().getInteger(R.integer. max_zoom_level_supported_for_offline_mode );
            mMap.addTileOverlay(new TileOverlayOptions()
                    .tileProvider(new CustomMapTileProvider(mapTilesDBFile, maxZoomLevel))
                    .zIndex(1));
            mMap.setMinZoomPreference(0);
            mMap.setMaxZoomPreference(maxZoomLevel);

            // move camera
            if (!tourRooms.isEmpty()) {
                TMansionRoom room = tourRooms.get(0);
                // Room coordinates are decimal strings; Double.parseDouble throws
                // NumberFormatException on a value that is not a number.
                updateToDefaultCamera(new LatLng(Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude())));
            }

            // Reapplies the camera mode, because the move to the first room above would otherwise
            // replace the saved preview or follow camera.
            initPreviewUI();
        }
    }

    /**
     * A null or empty content path yields false without touching assets; otherwise the answer is
     * whether the tiles entry exists under that path.
     */
    private boolean isOfflineMapsSupportedForTour() {
        AssetManagerUtil assetUtil = new AssetManagerUtil(mActivity);
        if (TextUtils.isEmpty(contentPath)) {
            return false;
        }
        return assetUtil.exists(contentPath + CustomMapTileProvider.PATH_SEPARATOR + "tiles");
    }

    /**
     * Check for the last status of the preview button, and toggle off or on.
     */
    private void initPreviewUI() {
        // Exactly one mode method runs: when the toggle must change, setChecked triggers the
        // listener, and when it already matches the saved state the mode method is called
        // directly, because setChecked would not fire the listener.
        if (mExtraToggleButton != null) {
            mExtraToggleButton.setVisibility(View.VISIBLE);
            if (getPreviewButtonState()) {
                FileLog.d(TAG, "initPreviewUI for previewMode");
                if (mExtraToggleButton.isChecked()) {
                    openPreviewMode();
                } else {
                    mExtraToggleButton.setChecked(true);
                }
            } else{
                FileLog.d(TAG, "initPreviewUI for openMyLocationMode");
                if (mExtraToggleButton.isChecked()) {
                    mExtraToggleButton.setChecked(false);
                } else {
                    openMyLocationMode();
                }
            }
        }
    }

    /**
     * The saved toggle state wins; the land_on_preview_map_for_first_time resource is the default
     * when nothing is saved or when preferences are not yet created.
     */
    private boolean getPreviewButtonState() {
        boolean landOnPreviewMapFirstTime = getResources().getBoolean(R.bool.land_on_preview_map_for_first_time);
        if (null != mSharedPreferencesManager) {
            return (mSharedPreferencesManager.getBoolean(SharedPreferencesManager.PREFS_PREVIEW_TOGGLE_STATE, landOnPreviewMapFirstTime));
        }

        return landOnPreviewMapFirstTime;
    }

    /**
     * Persists the mode so the next map opens in the same preview or my-location mode.
     */
    private void updatePreviewButtonState(boolean state) {
        if (null != mSharedPreferencesManager) {
            mSharedPreferencesManager.putBoolean(SharedPreferencesManager.PREFS_PREVIEW_TOGGLE_STATE, state);
            mSharedPreferencesManager.apply();
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Records whether the latest room navigation came from a tap (true) or from a geofence
     * (false).
     */
    private void updateUserOptForAutoNavigationToRoom(boolean isUserClick) {
        if (null != mSharedPreferencesManager) {
            mSharedPreferencesManager.putBoolean(SharedPreferencesManager.PREFS_USER_OPT_STATE_FOR_ROOM_NAVIGATION, isUserClick);
            mSharedPreferencesManager.apply();
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Add Markers to map.
     */
    private void addMarkersToMap() {

        // Get each position from the list and create a marker for it.
        // Also, add that marker to the ArrayList holding all markers.
        int defaultZIndex = getResources().getInteger(R.integer. default_z_index_for_kml );
        // A null room list skips everything, including cross points and the KML layer.
        if (null != tourRooms) {
            for (int i = 0; i < tourRooms.size(); i++) {
                TMansionRoom room = tourRooms.get(i);
                LatLng position = new LatLng(Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude()));
                // Builds titles such as "12 Hall" from number, separator and title;
                // navigateToMarkerItemStop relies on this format to recover "12".
                String title = room.getRoomNumber() + DEFAULT_MARKER_TITLE_SEPARATOR + room.getRoomTitle();
                // Each marker is added to the list in room order, keeping marker index equal to
                // room index.
                mMarkerRainbow.add(mMap.addMarker(new MarkerOptions()
                        .position(position)
                        .title(title)
                        .snippet(getResources().getString(R.string.marker_text_tap_to_open))
                        .icon(BitmapDescriptorFactory.fromPath(room.getRoomMarkerPath()))
                ));

                // Instantiates a new CircleOptions object and defines the center and radius
                CircleOptions circleOptions = new CircleOptions()
                        .center(position)
                        .fillColor(0x00)
                        .strokeWidth(5).strokeColor(Color.BLACK)
                        .radius(Double.parseDouble(room.getRoomMarkerRadius())) // In meters
                        .zIndex(defaultZIndex);

                // Circle with transparent fill and a 5 pixel black outline whose radius in meters
                // comes from the room's marker radius string, drawn at the KML z-index.
                mMap.addCircle(circleOptions);
            }

            if (null != crossPoints && !crossPoints.isEmpty()) {
                for (TCrossPoint point : crossPoints) {
                    LatLng position = new LatLng(Double.parseDouble(point.getLattitude()), Double.parseDouble(point.getLongitude()));
                    // A cross point leading to set 3 gets the title "x3", made of the placeholder
                    // plus the target set.
                    mCrossOverRainbow.add(mMap.addMarker(new MarkerOptions()
                            .position(position)
                            .title(addPlaceholderToCrossPointTitle(point.getToSet()))
                            .icon(BitmapDescriptorFactory.fromPath(point.getMarkerPath()))
                    ));

                    // Instantiates a new CircleOptions object and defines the center and radius
                    CircleOptions circleOptions = new CircleOptions()
                            .center(position)
                            .fillColor(0x00)
                            .strokeWidth(5).strokeColor(Color.BLACK)
                            .radius(Double.parseDouble(point.getMarkerRadius())) // In meters
                            .zIndex(defaultZIndex);

                    // Outline circle for the cross point's radius, styled like the room circles.
                    mMap.addCircle(circleOptions);
                }

                // Set only when the cross point list is non-empty, so tours without cross points
                // never check set values.
                isCrossPointFeatureEnabled = true;
            }

            // feature configuration must already be loaded; it comes from onViewCreated, which
            // runs before the map callback.
            if (mFeatureSet.isKmlLineFeatureEnabled() && !TextUtils.isEmpty(kmlFilePath)) {
                // load KML Type file
                loadKmlFile(kmlFilePath, defaultZIndex);
            }
        }
    }

    /**
     * Prepends the placeholder: "3" becomes "x3".
     */
    private String addPlaceholderToCrossPointTitle(String title) {
        return DEFAULT_CROSS_POINT_TITLE_PLACEHOLDER.concat(title);
    }

    /**
     * Drops everything up to and including the first placeholder: "x3" gives "3"; with no
     * placeholder, indexOf returns -1 and substring(0) returns the title unchanged.
     */
    private String removePlaceholderToCrossPointTitle(String title) {
        int placeholderIndex = title.indexOf(DEFAULT_CROSS_POINT_TITLE_PLACEHOLDER);
        String updatedTitle = title.substring(placeholderIndex + 1);
        FileLog.d(TAG, "removePlaceholderToCrossPointTitle returning updatedTitle:" + updatedTitle);
        return updatedTitle;
    }

    /**
     * Inflates one window view and one contents view once and reuses them for every marker,
     * filling them on each call through render.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        // These are both viewgroups containing an ImageView with id 'badge' and two TextViews with id
        // 'title' and 'snippet'.
        private final View mWindow;

        /**
         * Both views are inflated with no parent, as required for info window views that the map
         * draws itself.
         */
        private final View mContents;

        CustomInfoWindowAdapter() {
            mWindow = mActivity.getLayoutInflater().inflate(R.layout. custom_info_window , null);
            mContents = mActivity.getLayoutInflater().inflate(R.layout. custom_info_contents , null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // The map asks getInfoWindow first; a non-null return replaces the whole window, so
            // for any marker with a title this custom window is used and getInfoContents is not
            // consulted.
            if (marker.getTitle() != null) {
                render(marker, mWindow);
                // Returning the view containing InfoWindow contents will remove the default window.
                return mWindow;
            }
            return null;
        }

        /**
         * Reached only when getInfoWindow returned null, which happens only for untitled markers,
         * and then it also returns null, leaving the default contents.
         */
        @Override
        public View getInfoContents(Marker marker) {
            // Returning null indicates that we want the default contents.
            if (marker.getTitle() != null) {
                render(marker, mContents);
                return mContents;
            }
            return null;
        }

        /**
         * Room markers get visible layouts with a red title and red snippet; cross point markers,
         * or markers without a title, get the placeholder stripped and both layouts hidden.
         */
        private void render(Marker marker, View view) {
            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id. title));

            TextView snippetUi = ((TextView) view.findViewById(R.id. snippet ));
            ImageView badge = ((ImageView) view.findViewById(R.id. badge ));

            LinearLayout infoWindowLayout = (LinearLayout) view.findViewById(R.id. info_window_id );
            LinearLayout infoContentLayout = (LinearLayout) view.findViewById(R.id. info_content_id );
            if (title != null && !title.startsWith(DEFAULT_CROSS_POINT_TITLE_PLACEHOLDER)) {
                // Title exists
                if (null != infoContentLayout) {
                    infoContentLayout.setVisibility(View.VISIBLE);
                }

                if (null != infoWindowLayout) {
                    infoWindowLayout.setVisibility(View.VISIBLE);
                }

                // Resource id 0 clears any image left in the badge from an earlier marker, since
                // the view is reused.
                badge.setImageResource(0);

                SpannableString titleText = new SpannableString(title);
                // Opaque red color spanning the whole title.
                titleText.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, title.length(), 0);
                titleUi.setText(titleText);
                String snippet = marker.getSnippet();
                if (snippet != null) {
                    SpannableString snippetText = new SpannableString(snippet);
                    snippetText.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, snippet.length(), 0);
                    snippetUi.setText(snippetText);
                } else {
                    snippetUi.setText("");
                }
            } else {
                // either not the title exists and not related to stops display or not defined title for such marker
                title = !TextUtils.isEmpty(title)? removePlaceholderToCrossPointTitle(title) : null;
                titleUi.setText(title);
                snippetUi.setText("");

                if (null != infoContentLayout) {
                    infoContentLayout.setVisibility(View.GONE);
                }
                if (null != infoWindowLayout) {
                    infoWindowLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Type 1 plus a stop text of "No" (any case) shows the buy popup; any other case returns
     * RESULT_OK with the room index in extra_room_position and finishes the host, so the caller of
     * the host activity opens that room.
     */
    private void goToTourRoom(int roomNo, String stopAvailableText) {
        if (mTourType == 1 && !TextUtils.isEmpty(stopAvailableText) && stopAvailableText.equalsIgnoreCase("No")) {
            showBuyTourPopup();
        } else if (null != mActivity) {
            Intent roomIntent = new Intent();
            roomIntent.putExtra("extra_room_position", roomNo);
            mActivity.setResult(Activity.RESULT_OK, roomIntent);
            mActivity.finish();
        }
    }

    /**
     * Shown only while the fragment is attached; OK returns a result carrying
     * extra_tour_buy_command and closes the host.
     */
    private void showBuyTourPopup() {
        if (isAdded() && null != mActivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(getString(R.string.buy_tour_message));
            builder.setNeutralButton(getString(R.string.popup_button_ok), (DialogInterface dialog, int which) -> {
                Intent buyIntent = new Intent();
                buyIntent.putExtra("extra_tour_buy_command", true);
                mActivity.setResult(Activity.RESULT_OK, buyIntent);
                mActivity.finish();
            });
            Log.d(TAG, "Showing alert dialog: " + getString(R.string.buy_tour_message));
            builder.create().show();
        }
    }

    /**
     * Only raises the set: with ongoing set 2, a marker "x3" moves it to 3 and shows a toast,
     * while "x1" changes nothing; a title that is not a number is logged and ignored.
     */
    private void handleCrossPointMarkerPosition(String markerTitle) {
        if (mTour == null && mRide == null) {
            return;
        }

        markerTitle = removePlaceholderToCrossPointTitle(markerTitle);
        if (!TextUtils.isEmpty(markerTitle)) {
            try {
                int nextSet = Integer.parseInt(markerTitle);
                FileLog.d(TAG, "handleCrossPointMarkerPosition called with setValue :" + getOngoingSetValue() + " &toSet: " + nextSet);
                if (getOngoingSetValue() < nextSet) {
                    setOngoingSetValue(nextSet);
                    Toast.makeText(mActivity, String.format(Locale.ENGLISH, "Update in set value to %d", getOngoingSetValue()), Toast.LENGTH_SHORT).show();
                }
            } catch (NumberFormatException numberFormatException) {
                FileLog.d(TAG, "NumberFormatException while handleCrossPointMarkerPosition" + numberFormatException.getMessage());
            }
        }
    }

    /**
     * A tap opens the room at once; a geofence hit opens it only if canPlayStop allows and, when
     * cross points exist, the ongoing set equals the room's set; an index outside the list does
     * nothing.
     */
    private void handleRoomMarkerPosition(int roomNo, boolean isUserClick) {
        if (null == tourRooms) {
            return;
        }

        if (null != tourRooms && !tourRooms.isEmpty() && tourRooms.size() > roomNo) {
            TMansionRoom tourRoom = tourRooms.get(roomNo);
            if (null != tourRoom) {
                String stopAvailableText = tourRoom.getRoomStopAvailableText();
                FileLog.v(TAG, " handleRoomMarkerPosition for position :" + roomNo + " userClick=" + isUserClick + "& stopAvailable: " + stopAvailableText);
                if (isUserClick) {
                    goToTourRoom(roomNo, stopAvailableText);
                } else {
                    // check for set
                    boolean isSetRequirementMeet = !isCrossPointFeatureEnabled || getOngoingSetValue() == tourRoom.getSetValue();

                    if (!tourRoom.canPlayStop() || !isSetRequirementMeet) {
                        FileLog.v(TAG, " handleRoomMarkerPosition called with can play stop : " + tourRoom.canPlayStop() + " & setValue: " + getOngoingSetValue() + " room set value:" + tourRoom.getSetValue());
                        return;
                    }

                    FileLog.v(TAG, " handleRoomMarkerPosition called with can play stop: " + tourRoom.canPlayStop() + " & setMatch=" + isSetRequirementMeet);
                    // The play count rises only on automatic opens; taps go through goToTourRoom
                    // without counting.
                    tourRoom.setStopPlayCount((tourRoom.getStopPlayCount()) + 1);
                    goToTourRoom(roomNo, stopAvailableText);
                }
            }
        }
    }

    /**
     * Case-insensitive match on room number, first match wins; no match or a null list gives 0, so
     * an unresolved title opens the first room.
     */
    public int getMarkerRoomPosition(String roomNumber) {
        int roomPosition = 0;
        if (null != tourRooms ) {
            for (int index = 0; index < tourRooms.size(); index++) {
                if (roomNumber.equalsIgnoreCase(tourRooms.get(index).getRoomNumber())) {
                    roomPosition = index;
                    break;
                }
            }
        }
        FileLog.d(TAG, "getMarkerRoomPosition return position -" + roomPosition);
        return roomPosition;
    }

    public void navigateToMarkerItemStop(Marker marker, boolean isUserClick) {
        String markerTitle = marker.getTitle();
        FileLog.v(TAG, " navigateToMarkerItemStop for " + markerTitle);
        // Saves tap or geofence origin before resolving the room, so it is stored even when the
        // room then does not open.
        updateUserOptForAutoNavigationToRoom(isUserClick);

        // An empty room number matches no room unless one has an empty number, so
        // getMarkerRoomPosition then falls back to 0.
        String roomNumber = "";
        if (!TextUtils.isEmpty(markerTitle)) {
            // Titles are built as number + separator + title, so "12 Hall" yields "12", and a dash
            // in the room title does not matter.
            if (markerTitle.contains(DEFAULT_MARKER_TITLE_SEPARATOR)) {
                roomNumber = markerTitle.substring(0, markerTitle.indexOf(DEFAULT_MARKER_TITLE_SEPARATOR));
            } else if (markerTitle.contains(DEFAULT_ROOM_TITLE_PREFIX)) {
                // A title without a space such as "12-Hall" yields "12".
                roomNumber = markerTitle.substring(0, markerTitle.indexOf(DEFAULT_ROOM_TITLE_PREFIX));
            }
        }
        int position = getMarkerRoomPosition(roomNumber);
        handleRoomMarkerPosition(position, isUserClick);
    }

    /**
     * Returning false keeps the map's default handling: the camera centers on the marker and its
     * info window opens.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        return false;
    }

    /**
     * Tapping the info window counts as a user click, so the room opens without the set and play
     * checks.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        FileLog.d(TAG, "Click Info Window");
        navigateToMarkerItemStop(marker, true);
    }


    /**
     * A SecurityException from initMap is caught here, so setup steps after the throwing call are
     * skipped without crashing.
     */
    @Override
    //Google Map Callback, when reach ready
    public void onMapReady(GoogleMap googleMap) {
        try {
            initMap(googleMap);
        } catch (SecurityException ex) {
            FileLog.d(TAG, "security exception while map init " + ex);
        }
    }
    /**
     * A true return consumes the click, false lets the map do its own move; in my-location mode
     * this fully reopens that mode, in preview mode it only centers on the user at the previous
     * zoom.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if(null != mMap && !getPreviewButtonState()){
            return openMyLocationMode();
        }else{
            return updateToCurrentLocation(mPreviousZoomLevel);
        }
    }

    /**
     * Clears mMapClicked so auto-follow resumes, shows the start button only when no route is
     * drawn, shows the ticker when one is, and centers on the user at the default zoom.
     */
    boolean openMyLocationMode(){
        FileLog.d(TAG, "openMyLocationMode called");
        if (null != mExtraToggleButton) {
            mExtraToggleButton.setBackgroundResource( R.drawable. button_directions );
        }

        mMapClicked = false;
        boolean isPolylineAvailable = isPolylineAvailable();
        updatePreviewButtonState(false);
        manageStartNavigationVisibility(!isPolylineAvailable);
        if(isPolylineAvailable) {
            manageDirectionTickerVisibility(View.VISIBLE);
        }
        return updateToCurrentLocation(DEFAULT_ZOOM_LEVEL);
    }

    /**
     * Top padding shifts the blue dot lower on screen; with no known location the camera goes to
     * the first room at the one-mile zoom, and false is returned only when there is no map or
     * neither target exists.
     */
    boolean updateToCurrentLocation(float zoom) {
        if(null != mMap) {
            mMap.setPadding(0, getResources().getDimensionPixelOffset(R.dimen. location_blue_dot_padding_top ), 0, 0);
            if (null != getCurrentLocationLatLag()) {
                // move camera
                updateToDefaultCameraForZoomLevel(getCurrentLocationLatLag(), zoom);
                return true;
            }else{
                if(!tourRooms.isEmpty()) {
                    TMansionRoom room = tourRooms.get(0);
                    updateToDefaultCamera(new LatLng(Double.parseDouble(room.getRoomLattitude()), Double.parseDouble(room.getRoomLongitude())));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {

        // Fixes equal to the last one to four decimals are dropped; the new fix is stored before
        // the navigation check so getCurrentLocationLatLag sees it.
        if (!isSameLocation(location, mCurrentLocation)) {
            this.mCurrentLocation = location;
            // When manageNavigationModeFlag posts a delayed action, the rest of this update is
            // skipped; once a route is drawn or nothing is pending it returns false and normal
            // handling continues.
            if (isTurnByTurnNavigationEnabled() && manageNavigationModeFlag()) {
                return;
            }
            if(null != mCurrentLocation) {
                LatLng latLngFromLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                // Distance and deviation are computed from the new fix before the camera follows
                // it.
                updateDistanceText(latLngFromLocation);
                checkUserLocationWithDirectionLineAndShowMessage(latLngFromLocation);
                onGoToLocation(mCurrentLocation);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        FileLog.i(TAG, "onConnectionSuspended");
    }

    /**
     * This callback is important for handling errors that may occur while attempting to connect with Google.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        FileLog.v(TAG, "onConnectionFailed " + result.toString());
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        FileLog.i(TAG, "onConnected");
    }

    /**
     * Follows the user only with a map, no map touch since the last my-location reset, and
     * my-location mode; a bearing of exactly 0.0 is not applied again.
     */
    public void onGoToLocation(Location location){
        if(null != mMap && !mMapClicked && !getPreviewButtonState()) {
            updateCamera(location);
            if(location.getBearing() != 0.0) {
                updateCamera(location.getBearing());
            }
        }else{
            FileLog.d(TAG, "Location changed but not animating camera with map clicked - " + mMapClicked);
        }
    }
    /**
     * Moves the camera to the given location.
     *
     * @param location current location.
     */
    private void updateCamera(Location location) {
        // Applies the bearing first, then recenters on the location from the current camera,
        // keeping zoom and tilt; moveCamera jumps at once and animateCamera then targets the same
        // position.
        if(getPreviewButtonState()){
            return;
        }
        updateCamera(location.getBearing());
        //move camera
        CameraPosition currentPos = mMap.getCameraPosition();
        CameraPosition mNewCurrentPos = CameraPosition.builder(currentPos).target(new LatLng(location.getLatitude(), location.getLongitude())).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mNewCurrentPos));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(mNewCurrentPos));
    }

    /**
     * Changes only the bearing of the current camera; skipped in preview mode so the fitted
     * overview is not rotated.
     */
    private void updateCamera(float bearing) {
        //move camera
        if(null == mMap || getPreviewButtonState()){
            return;
        }
        FileLog.d(TAG, "update camera called with bearing :" + bearing);
        CameraPosition currentPos = mMap.getCameraPosition();
        CameraPosition mNewCurrentPos = CameraPosition.builder(currentPos).bearing(bearing).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mNewCurrentPos));
    }


    /**
     * CROSS point listner Functionality.
     *
     * @param pointNumber index of the reached cross point
     */
    @Override
    public void onCrossPointReached(int pointNumber) {
        // pointNumber is used as an index into the cross point markers in crossPoints order; the
        // marker title, such as "x3", carries the target set.
        FileLog.v(TAG, " onCrossPointReached");
        if (!mCrossOverRainbow.isEmpty()) {
            Marker marker = mCrossOverRainbow.get(pointNumber);
            if (null != marker) {
                handleCrossPointMarkerPosition(marker.getTitle());
            } else {
                FileLog.v(TAG, " onCrossPointReached for MapView Fragment but mMarkerRainbow is null");
            }
        }
    }

    /**
     * Bounds-checked before use; the stored mode is switched to my-location before navigating, so
     * a later read of the preview state returns false.
     */
    @Override
    public void onGeofenceReached(int triggerRoomNumber) {
        if (!mMarkerRainbow.isEmpty() && mMarkerRainbow.size() > triggerRoomNumber && null != mMarkerRainbow.get(triggerRoomNumber)) {
            updatePreviewButtonState(false);
            FileLog.d(TAG, "onGeofenceReached called for position=" + triggerRoomNumber);
            navigateToMarkerItemStop(mMarkerRainbow.get(triggerRoomNumber), false);
        } else {
            FileLog.v(TAG, " onGeofenceReached for MapView Fragment but mMarkerRainbow is null");
        }
    }

    /**
     * Either location null gives false, so the first fix is always accepted; otherwise both
     * latitude and longitude must match after rounding to four decimals, so 51.50071 and 51.50074
     * both become 51.5007 and count as the same place.
     */
    private boolean isSameLocation(Location current, Location last) {
        boolean isSame = false;
        if (null != current &&
                null != last) {
            String currentLatitude = getFormattedString(current.getLatitude());
            String currentLongitude = getFormattedString(current.getLongitude());
            Log.d(TAG, "isSameLocation called with currentLatitude=" + currentLatitude + " currentLongitude=" + currentLongitude);
            String lastLatitude = getFormattedString(last.getLatitude());
            String lastLongitude = getFormattedString(last.getLongitude());
            Log.d(TAG, "isSameLocation called with lastLatitude=" + lastLatitude + " lastLongitude=" + lastLongitude);
            boolean isSameLatitude = (0 == currentLatitude.compareTo(lastLatitude));
            boolean isSameLongitude = (0 == currentLongitude.compareTo(lastLongitude));

            Log.d(TAG, "isSameLocation compared with string isSameLatitude=" + isSameLatitude + " isSameLongitude=" + isSameLongitude);
            if (isSameLatitude && isSameLongitude) {
                isSame = true;
            }
        }

        return isSame;
    }

    /**
     * Formats with the default locale; both sides of a comparison use the same locale, so the
     * separator it picks does not affect equality.
     */
    private String getFormattedString(double lastLatitude) {
        return String.format(Locale.getDefault(), "%.04f", lastLatitude);
    }

    /**
     * The ignore flag lives on the host activity, whose class depends on
     * enable_advance_map_feature; the cast fails if the host is the other activity.
     */
    private void setIgnoreMapClick(boolean ignoreMapClick) {
        if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            ((TourMapActivity) mActivity).setIgnoreMapClick(ignoreMapClick);
        } else {
            ((FloorMapActivity) mActivity).setIgnoreMapClick(ignoreMapClick);
        }
    }

    /**
     * Reads the flag from the same host that setIgnoreMapClick writes to.
     */
    private boolean getIgnoreMapClick() {
        if (getResources().getBoolean(R.bool.enable_advance_map_feature)) {
            return ((TourMapActivity) mActivity).getIgnoreMapClick();
        } else {
            return ((FloorMapActivity) mActivity).getIgnoreMapClick();
        }
    }

    /**
     * Fits every room into view; an empty or null room list leaves the camera as it is.
     */
    private void updateToPreviewMode() {
        FileLog.d(TAG, "updateToPreviewMode called");
        if (null == tourRooms || tourRooms.isEmpty()) {
            FileLog.d(TAG, "updateToPreviewMode returning tourRooms null or empty");
            return;
        }

        int count = tourRooms.size();
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int index = 0; index < tourRooms.size(); index++) {
            TMansionRoom mansionRoom = tourRooms.get(index);
            FileLog.d(TAG, "Add lat long bounds for room :" + mansionRoom.getRoomNumber());
            builder.include(new LatLng(Double.parseDouble(mansionRoom.getRoomLattitude()), Double.parseDouble(mansionRoom.getRoomLongitude())));
        }

        // Uses the map view's own size, falling back to the screen size when the view has not been
        // laid out and reports 0; padding is 12 percent of width, so 1080 pixels gives 129.
        if(null != mMapFragment && null != mMapFragment.getView()) {
            int width = mMapFragment.getView().getWidth();
            int height = mMapFragment.getView().getHeight();
            FileLog.d(TAG, "updateToPreviewMode with width :" + width + " & height: " + height);
            if (width == 0 || height == 0) {
                width = getResources().getDisplayMetrics().widthPixels;
                height = getResources().getDisplayMetrics().heightPixels;
                FileLog.d(TAG, "updateToPreviewMode with width :" + width + " & height: " + height + " From display matrix");
            }
            int padding = (int) (width * 0.12); // offset from edges of the map in pixels

            FileLog.d(TAG, "updateToPreviewMode with padding : " + padding);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
            FileLog.d(TAG, "updateToPreviewMode with cameraUpdate : " + cu.toString());
            mMap.moveCamera(cu);
            mMap.animateCamera(cu);
        } else{
            FileLog.d(TAG, "updateToPreviewMode with null map fragment or it's view");
            // Without a map view the padding argument is the room count, so five rooms give 5
            // pixels of padding.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), count));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), count));
        }
    }


    /**
     * Overrides target, zoom, bearing and tilt, so nothing of the previous camera remains; a null
     * target leaves the camera unchanged.
     */
    private void updateToDefaultCameraForZoomLevel(LatLng defaultPaddingLatLang, float zoomLevel) {
        Log.d(TAG, "updateToDefaultCameraForZoomLevel zoomLevel: " + zoomLevel );
        if(null == defaultPaddingLatLang){
            return;
        }
        CameraPosition currentPos = mMap.getCameraPosition();
        CameraPosition updatedCameraPosition = CameraPosition.builder(currentPos)
                .target(defaultPaddingLatLang)
                .zoom(zoomLevel)
                .bearing(DEFAULT_CAMERA_BEARING)
                .tilt(DEFAULT_CAMERA_TILT)
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(updatedCameraPosition));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(updatedCameraPosition));
    }

    /**
     * Same as the zoom-level variant but with the one-mile zoom, which the camera change listener
     * does not count as a user zoom.
     */
    private void updateToDefaultCamera(LatLng defaultPaddingLatLang) {
        if(null == defaultPaddingLatLang){
            return;
        }
        CameraPosition currentPos = mMap.getCameraPosition();
        CameraPosition updatedCameraPosition = CameraPosition.builder(currentPos)
                .target(defaultPaddingLatLang)
                .zoom(getOneMileZoomLevel(mDisplayMetrix))
                .bearing(DEFAULT_CAMERA_BEARING)
                .tilt(DEFAULT_CAMERA_TILT)
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(updatedCameraPosition));
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(updatedCameraPosition));
    }

    /**
     * Returns the zoom level at which the screen width covers no more than 2000 meters.
     */
    private int getOneMileZoomLevel(DisplayMetrics metrics) {
        // Null metrics fall back to the default zoom level.
        if (null == metrics) {
            return DEFAULT_ZOOM_LEVEL;
        }

        // Starts at zoom 1 with the equator length spread over 256 pixels, about 156543 meters per
        // pixel, and halves that per level until the screen width spans at most 2000 meters.
        double equatorLength = 40075004; // in meters
        double widthInPixels = metrics.widthPixels;
        double metersPerPixel = equatorLength / 256;
        int zoomLevel = 1;
        // For a 1080 pixel wide screen the span is about 169,066,000 meters at level 1; seventeen
        // halvings bring it to about 1290 meters, giving zoom 18.
        while ((metersPerPixel * widthInPixels) > 2000) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }
        return zoomLevel;
    }

    /**
     * Compares by identity, so only a different step object updates the ticker.
     */
    @Override
    public void onStepStarted(Step stepReached) {
        if(ongoingStep != stepReached) {
            updateDirectionTickerForStepStart(stepReached);
        }
    }

    /**
     * A null step leaves the previous step and ticker in place; the last step shows the guideline
     * string with a straight arrow, any other step shows its HTML instruction as plain text with
     * its own maneuver arrow.
     */
    private void updateDirectionTickerForStepStart(Step stepReached) {
        Log.d(TAG, "updateDirectionTickerForStepStart");
        if(null == stepReached ) {
            return;
        }
        ongoingStep = stepReached;
        FileLog.d(TAG, "Updated ongoingStep is " + ongoingStep.getHtmlInstruction());

        String htmlInstruction;
        String maneuver;
        if(isLastStep(stepReached)){
            htmlInstruction = getResources().getString(R.string.last_step_direction_guideline);
            maneuver = "straight";
        } else{
            htmlInstruction = Html.fromHtml(stepReached.getHtmlInstruction()).toString();
            maneuver = stepReached.getManeuver();
        }
        updateDirectionText(htmlInstruction);
        updateDirectionArrow(maneuver);
    }
    /**
     * Update Direction Arrow resource as per the specified direction.
     *
     * @param direction maneuver of the step
     */
    private void updateDirectionArrow(String direction) {
        // A result of -1 from the presenter means no arrow for that maneuver, and the previous
        // arrow stays.
        if (null == directionArrow) {
            return;
        }
        int directionArrowResourceId = mapPresentable.getDirectionArrowResId(direction);
        if(directionArrowResourceId != -1) {
            Log.d(TAG, "updateDirectionArrow: " + direction);
            directionArrow.setImageResource(directionArrowResourceId);
        }
    }

    /**
     * Update Direction Text as per the specified direction.
     *
     * @param direction instruction text
     */
    private void updateDirectionText(String direction) {
        // Ignored when the direction views were not set up, as happens without turn-by-turn.
        if (null == directionText) {
            return;
        }
        Log.d(TAG, "updateDirectionText: " + direction);
        directionText.setText(direction);
    }

    /**
     * Shows the progress dialog while the presenter fetches directions.
     */
    @Override
    public void onDirectionRequestInitiated() {
        showProgress(true);
    }

    @Override
    public void onDirectionRequestComplete() {
        showProgress(false);
    }

    /**
     * Clears the deviation latch so the next off-route fix can ask again.
     */
    @Override
    public void onDirectionRequestFailed() {
        showProgress(false);
        isDeviateActionTaken = false;
        Toast.makeText(mActivity, getResources().getString(R.string.message_not_able_to_find_direction), Toast.LENGTH_LONG).show();
    }

    /**
     * The tracker's ongoing step, when present, lets a restored route resume at the step in
     * progress; this local shadows the field of the same name.
     */
    @Override
    public void onDirectionSuccess(List<Step> stepList) {
        Step ongoingStep = null;
        if(TourGeofenceTracker.getInstance() != null ) {
            ongoingStep = TourGeofenceTracker.getInstance().getOngoingStep();
        }

        // An empty step list draws nothing but still clears the latch and hides progress below.
        if (!stepList.isEmpty()) {
            Log.d(TAG, "onDirectionSuccess with steps count " + stepList.size());
            addDirectionPolylineToMap(stepList, ongoingStep);
            // The ticker, and with it the route lines, stays hidden in preview mode.
            manageDirectionTickerVisibility((getPreviewButtonState() ? View.GONE : View.VISIBLE ));
        }
        isDeviateActionTaken = false;
        showProgress(false);
    }

    /**
     * Shows or hides the direction progress dialog.
     */
    private void showProgress(boolean show) {
        // The fragment is the cancel listener, so cancelling the dialog goes through onCancel.
        String progressMessage = getResources().getString(R.string.please_wait_finding_direction);
        dialogFactory.showProgressDialog(progressMessage, show, mActivity, this);
    }


    /**
     * Input is in feet: 1000 feet or more switches to miles.
     */
    private boolean shouldDisplayMiles(double distance) {
        return (distance >= DISPLAY_FEET_UNIT_DISTANCE_VALUE);
    }

    /**
     * Input is in meters: 1000 meters or more switches to kilometers.
     */
    private boolean shouldDisplayKilometers(double distance) {
        return (distance >= DISPLAY_METER_UNIT_DISTANCE_VALUE);
    }

    /**
     * Open Preview mode, such that all the markers should appear on device screen.
     */
    private void openPreviewMode() {
        // Saves preview mode, hides the start button and the ticker with its route lines, and
        // clears the top padding set by my-location mode before fitting all rooms.
        FileLog.d(TAG, "openPreviewMode");

        if (null != mExtraToggleButton) {
            mExtraToggleButton.setBackgroundResource( R.drawable. button_preview );
        }
        updatePreviewButtonState(true);
        manageStartNavigationVisibility(false);
        manageDirectionTickerVisibility(View.GONE);

        if(null != mMap) {
            mMap.setPadding(0, 0, 0, 0);
        }

        updateToPreviewMode();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Does nothing without a route or while a popup is pending; otherwise tests the fix against
     * the flattened route points along geodesic segments with an 80 meter tolerance.
     */
    public void checkUserLocationWithDirectionLineAndShowMessage(LatLng currentLocation) {
        if(!isPolylineAvailable() || isDeviateActionTaken) {
            return;
        }

        boolean isLocationOnPathWithin80MeterTolerance = PolyUtil.isLocationOnPath(currentLocation, polylinePoints, true, 80);
        if(!isLocationOnPathWithin80MeterTolerance) {
            FileLog.d(TAG, "Location from polyline is greater than specified limit show pop-up");
            // Set before showing the popup so the next fixes do not open another one.
            isDeviateActionTaken = true;
            displayChoicePopup(getResources().getString(R.string.message_deviate_from_direction));
        }else{
            isDeviateActionTaken = false;
            FileLog.d(TAG, "Location from polyline is not greater than specified limit, don't show pop-up");
        }
    }

    /**
     * True only with a known location and at least one room, when the user is within 500 meters of
     * the first room.
     */
    private boolean isStartTourLocation() {
        LatLng currentLocation = getCurrentLocationLatLag();
        if(currentLocation != null) {
            if (tourRooms == null || tourRooms.size() <= 0){
                return false;
            }
            TMansionRoom mFirstRoom = tourRooms.get(0);
            float[] results = new float[3];
            // Location.convert parses the coordinate strings, and distanceBetween writes the
            // distance in meters to results[0].
            Location.distanceBetween(currentLocation.latitude, currentLocation.longitude, Location.convert(mFirstRoom.getRoomLattitude()),
                    Location.convert(mFirstRoom.getRoomLongitude()), results);
            float distanceInMeters = results[0];
            FileLog.d(TAG, "isStartTourLocation with distanceResultInMeters :" + distanceInMeters);
            return (distanceInMeters <= START_TOUR_DISTANCE_OFFSET);
        }
        return false;
    }

    private boolean isTurnByTurnNavigationEnabled() {
        return isTurnByTurnEnabled;
    }

    /**
     * Returns the current location, falling back to the tracker's last known location.
     * @return current location or null
     */
    private LatLng getCurrentLocationLatLag() {
        // Uses the fragment's last fix first, then the tracker's last known location; null when
        // neither exists.
        Location currentLocation = mCurrentLocation;
        if(null == currentLocation){
           currentLocation =  TourGeofenceTracker.getInstance().getLastKnownLocation();
        }
        if (currentLocation != null) {
            return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
        return null;
    }

    /**
     * Location and geofence callbacks arrive only between onStart and onStop, while the fragment
     * is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().removeListener(this);
        }
    }

    /**
     * Runs from onViewCreated, after the view exists, so getView returns the inflated layout.
     */
    private void initializeDirectionControls() {

        initDirectionView(getView());
        manageStartNavigationVisibility(true);
    }

    /**
     * Intialize the view for Start Tour button
     * @param view fragment root view
     */
    private void initDirectionView(View view) {

        // Without turn-by-turn none of these views or the presenter are created, and the helpers
        // that check them for null do nothing.
        if (view != null && isTurnByTurnNavigationEnabled()) {
            startNavigation = (ImageButton)view.findViewById(R.id.start_navigation);
            if(null != startNavigation) {
                startNavigation.setVisibility(View.GONE);
            }
            directionTicker = (LinearLayout) view.findViewById(R.id.direction_ticker);
            directionArrow = (ImageView) view.findViewById(R.id.direction_icon);
            directionText = (TextView) view.findViewById(R.id.direction_text);
            distanceText = (TextView) view.findViewById(R.id.distance_text);
            ImageView stopDirection = (ImageView) view.findViewById(R.id.stop_direction);
            // The stop icon clears the route, deletes the cached direction file and restores the
            // start button.
            stopDirection.setOnClickListener((View clickedView) -> onStopDirection());
            manageDirectionTickerVisibility(View.GONE);
            // The presenter receives this fragment as its view and calls back through the
            // direction and step methods above.
            mapPresentable = new MapPresenter(mActivity, this, new WayPointManagerImpl(mActivity));
        }
    }

    /**
     * Route lines follow the ticker's visibility, so hiding the ticker also hides the drawn route
     * without removing it.
     */
    private void manageDirectionTickerVisibility(int visibility) {
        if (null != directionTicker && isTurnByTurnNavigationEnabled()) {
            directionTicker.setVisibility(visibility);
            if (isPolylineAvailable()) {
                for (Polyline polyline : polylinePaths) {
                    polyline.setVisible(visibility == View.VISIBLE);
                }
            }
        }
    }

    /**
     * Manage the visibility of start navigate button.
     * @param isToDisplay whether the button is requested to be shown
     */
    private void manageStartNavigationVisibility(boolean isToDisplay) {
        // startNavigation is set only in the same branch that creates mapPresentable, so the
        // presenter exists whenever this passes.
        if(null == startNavigation) {
            return;
        }
        // Visible only when requested, when no cached direction file exists and when no navigation
        // to a chosen stop is pending.
        boolean isVisible = isToDisplay && !mapPresentable.isDirectionJsonPresent() && !openNavigationMode;
        startNavigation.setVisibility( isVisible ? View.VISIBLE : View.GONE);
        if(isToDisplay && isTurnByTurnNavigationEnabled()) {
            startNavigation.setOnClickListener((View clickedView) -> onStartNavigationClick());
        } else {
            startNavigation.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Within 500 meters of the first room a full route starts from the current location; farther
     * away the user is asked to start anyway or pick a stop.
     */
    private void onStartNavigationClick() {
        if(isStartTourLocation()) {
            mapPresentable.startCompleteDirectionMode(getCurrentLocationLatLag());
        }else{
            displayChoicePopup(getResources().getString(R.string.message_start_direction));
        }
    }

    /**
     * The route and tracker steps are cleared and the cached file deleted before the button
     * update, so manageStartNavigationVisibility sees no cached direction and shows the button.
     */
    private void onStopDirection() {
        clearDirectionPolyline();
        mapPresentable.deleteDirectionJsonFile();
        manageDirectionTickerVisibility(View.GONE);
        manageStartNavigationVisibility(true);
    }

    /**
     * The polyline list is kept but emptied, making isPolylineAvailable false; the point list is
     * nulled; the tracker stops monitoring the route steps.
     */
    private void clearDirectionPolyline() {
        if (polylinePaths != null) {
            for (Polyline polyline : polylinePaths) {
                polyline.remove();
            }
            polylinePaths.clear();
        }
        if(null != polylinePoints) {
            polylinePoints.clear();
            polylinePoints = null;
        }

        if(TourGeofenceTracker.getInstance() != null ) {
            TourGeofenceTracker.getInstance().clearStepsToMonitor();
        }
    }

    /**
     * True when at least one route polyline exists.
     */
    private boolean isPolylineAvailable() {
        return null != polylinePaths && !polylinePaths.isEmpty();
    }

    /**
     * Opens the navigation mode if requested, otherwise shows the cached direction response if present.
     * Returns true when a delayed navigation action has been scheduled.
     */
    private boolean manageNavigationModeFlag() {
        // A pending open-navigation request posts the stop route after 500 ms and returns true; a
        // cached direction file with no drawn route posts the cached route after 200 ms and
        // returns true; a drawn route or nothing cached returns false.
        if(openNavigationMode) {
            FileLog.d(TAG, "openNavigationMode called");
            mActivityHandler.postDelayed(openNavigationModeTillStop, 500);
            // Cleared as soon as the runnable is posted; the runnable sets it back to true if it
            // still lacks a location.
            openNavigationMode = false;
            return true;
        }

        if (mapPresentable.isDirectionJsonPresent()) {
            FileLog.d(TAG, "do not open navigation mode, look for cached direction response");
            openNavigationMode = false;
            if(isPolylineAvailable()) {
                return false;
            }
            mActivityHandler.postDelayed(showDirectionFromJson, 200);
            return true;
        }else{
            FileLog.d(TAG, "do not open navigation mode & cached direction response is not present");
        }
        return false;
    }

    /**
     * This method will update the geofences for steps to polyline steps
     * @param stepList steps to monitor
     */
    private void setStepsGeofence(List<Step> stepList) {
        // The tracker watches the route steps; setting them replaces earlier ones.
        if(TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().setStepsToMonitor(stepList);
        }
    }

    /**
     * Checks whether the given step is the last monitored step.
     * @param lastStep step to check
     * @return true if it is the last step
     */
    private boolean isLastStep(Step lastStep) {
        // Without a tracker no step counts as the last one.
        if(TourGeofenceTracker.getInstance() != null) {
            return (TourGeofenceTracker.getInstance().isLastStep(lastStep));
        }
        return false;
    }


    /**
     * Builds a custom dialog: the start-tour button begins a full route from the current location
     * (nothing if unknown), the choose-stop button opens the stop chooser when the host is
     * TourMapActivity, and cancelling clears the deviation latch.
     */
    private void displayChoicePopup(final String message) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.layout_warning_dialog_fragment, null);

        TextView alertPositiveButton = (TextView) container.findViewById(R.id.button3);
        TextView alertNeutralButton = (TextView) container.findViewById(R.id.button2);

        TextView alertDialogTitle = (TextView) container.findViewById(R.id.alertTitle);
        TextView alertDialogMessage = (TextView) container.findViewById(R.id.message);

        if (null != alertPositiveButton) {
            alertPositiveButton.setText(getResources().getString(R.string.button_start_tour));
            TypefaceUtils.setTypeFace(alertPositiveButton, Typeface.NORMAL);

        }
        if (null != alertNeutralButton) {
            alertNeutralButton.setText(getResources().getString(R.string.button_choose_stop));
            TypefaceUtils.setTypeFace(alertNeutralButton, Typeface.NORMAL);
        }

        if (null != alertDialogMessage) {
            alertDialogMessage.setText(message);
            TypefaceUtils.setTypeFace(alertDialogMessage, Typeface.NORMAL);
        }

        TypefaceUtils.setTypeFace(alertDialogTitle, Typeface.NORMAL);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        dialogBuilder.setView(container);

        final Dialog alertDialog = dialogBuilder.create();
        // Called after create but before show, since window features must be requested before the
        // dialog's content is installed.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (null != alertPositiveButton) {
            alertPositiveButton.setOnClickListener((View view) -> {
                // dismiss does not fire the cancel listener, so after a button the latch stays set
                // until a direction request ends or a fix lands back on the route.
                alertDialog.dismiss();
                LatLng currentLocation = getCurrentLocationLatLag();
                if(currentLocation != null) {
                    mapPresentable.startCompleteDirectionMode(currentLocation);
                }
            });
        }
        if (null != alertNeutralButton) {
            alertNeutralButton.setOnClickListener((View view) -> {
                alertDialog.dismiss();
                if(null != mActivity && mActivity instanceof TourMapActivity) {
                    ((TourMapActivity) mActivity).openChooseStopScreen();
                }
            });
        }
        alertDialog.setOnCancelListener((DialogInterface dialog) -> {
            isDeviateActionTaken = false;
        });
        alertDialog.show();
    }


    /**
     * User has selected a stop, hence try to open navigation mode till that stop.
     * Navigation mode opens when user location is available.
     */
    private void openNavigationModeTillChosenStop() {
        // Routes to the room at mRoomIndex; with no known location the request is kept pending for
        // the next map init or location update.
        FileLog.d(TAG, "openNavigationMode");
        TMansionRoom tMansionRoom = null;
        if (tourRooms != null) {
            tMansionRoom = tourRooms.get(mRoomIndex);
        }
        LatLng currentLocationLatLag = getCurrentLocationLatLag();

        if (null != tMansionRoom && currentLocationLatLag != null) {

            LatLng selectedStop = new LatLng(Location.convert(tMansionRoom.getRoomLattitude()),
                    Location.convert(tMansionRoom.getRoomLongitude()));

            // Passes all rooms along with start and destination, so the presenter can build the
            // route through the tour's stops.
            mapPresentable.startDirectionModeTillStop(tourRooms, currentLocationLatLag, selectedStop);
            openNavigationMode = false;
        } else {
            openNavigationMode = true;
            FileLog.d(TAG, "can't open openNavigationMode as current location is null");
        }
    }

    /**
     * Posted with a 200 ms delay by manageNavigationModeFlag; it asks the presenter to show the
     * cached direction response.
     */
    private final Runnable showDirectionFromJson = new Runnable() {
        @Override
        public void run() {
            FileLog.d(TAG, " showDirectionFromJson.run()");
            if(null != mapPresentable) {
                mapPresentable.showDirectionFromJson();
            }
        }
    };

    /**
     * Posted with a 500 ms delay by manageNavigationModeFlag when navigation to a chosen stop was
     * requested.
     */
    private final Runnable openNavigationModeTillStop = () -> {
        FileLog.d(TAG, " openNavigationModeTillStop.run()");
        openNavigationModeTillChosenStop();
    };

    /**
     * True only for an active, connected network; a missing ConnectivityManager counts as offline,
     * which makes addOfflineTilesOverlay use the local tiles.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * 2000 meters is about 6561.7 feet, which is 1000 or more, so it becomes about 1.24 miles and
     * shows as 1.2; 200 meters is about 656.2 feet and shows as 656 feet.
     */
    private void displayDistanceTextInFoots(double distanceValue) {
        String updatedDistanceValueWithUnit;
        if (shouldDisplayMiles(distanceValue)) {

            //Convert feet to miles
            double totalMiles = distanceValue / 5280;
            String mileString = String.valueOf(new DecimalFormat("####.#").format(totalMiles));

            FileLog.d(TAG, "updateDistanceText remainingDistance in km(s) :" + mileString);
            // The value and unit strings fill the next_step_distance_text format.
            updatedDistanceValueWithUnit = String.format(getResources().getString(R.string.next_step_distance_text), mileString, getResources().getString(R.string.distance_unit_miles));
        } else {
            String feetString = String.valueOf(new DecimalFormat("####").format(distanceValue));
            FileLog.d(TAG, "updateDistanceText remainingDistance in meter(s) :" + feetString);
            updatedDistanceValueWithUnit = String.format(getResources().getString(R.string.next_step_distance_text), feetString, getResources().getString(R.string.distance_unit_feet));
        }
        distanceText.setText(updatedDistanceValueWithUnit);
    }


    /**
     * 1500 meters shows as 1.5 kilometers; 640.4 meters shows as 640 meters, rounded to whole
     * meters.
     */
    private void displayDistanceTextInMeters(double distanceValue) {
        String updatedDistanceValueWithUnit;
        if (shouldDisplayKilometers(distanceValue)) {

            //Convert meter to kilometer
            double totalKilometers = distanceValue / 1000;
            String kilometerString = String.valueOf(new DecimalFormat("####.#").format(totalKilometers));

            FileLog.d(TAG, "updateDistanceText remainingDistance in km(s) :" + kilometerString);
            updatedDistanceValueWithUnit = String.format(getResources().getString(R.string.next_step_distance_text), kilometerString, getResources().getString(R.string.distance_unit_km));
        } else {
            String meterString = String.valueOf(new DecimalFormat("####").format(distanceValue));
            FileLog.d(TAG, "updateDistanceText remainingDistance in meter(s) :" + meterString);
            updatedDistanceValueWithUnit = String.format(getResources().getString(R.string.next_step_distance_text), meterString, getResources().getString(R.string.distance_unit_meter));
        }
        distanceText.setText(updatedDistanceValueWithUnit);
    }

    /**
     * This method will check the current distance from the ongoing step start location, and display it accordingly.
     *
     * @param currentLatLag current position
     */
    private void updateDistanceText(LatLng currentLatLag) {
        // Does nothing until a step is known and the distance view exists; the distance is the
        // spherical distance in meters from the user to the ongoing step's start.
        if (ongoingStep == null || distanceText == null) {
            return;
        }
        double distance = SphericalUtil.computeDistanceBetween(currentLatLag, ongoingStep.getStartLocation().getCoordination());

        if(getResources().getBoolean(R.bool.enable_distance_text_in_miles)) {
            // 3.28084 feet per meter converts to feet before choosing feet or miles.
            displayDistanceTextInFoots(distance * 3.28084);
        }else {
            displayDistanceTextInMeters(distance);
        }
    }


    private void updateMapControlPlacing() {
        // Returns early if the map fragment has no view yet; the built-in controls are found by
        // their view tags.
        View mapContainerView = mMapFragment.getView();
        if(null == mapContainerView){
            return;
        }
        //setting dimension value
        View myLocationButtonView = mapContainerView.findViewWithTag(VIEW_TAG_MY_LOCATION_BUTTON);
        int locationControlMarginBottom = getResources().getDimensionPixelOffset(R.dimen.location_control_margin_bottom);
        int locationControlMarginSide = getResources().getDimensionPixelOffset(R.dimen.location_control_margin_side);
        if (null != myLocationButtonView) {
            // The location button keeps a side margin on the right and the compass on the left,
            // both with the same bottom margin.
            updateMapControlLayoutParams(myLocationButtonView, 0, locationControlMarginSide, 0, locationControlMarginBottom);
        }
        View compassButtonView = mapContainerView.findViewWithTag(VIEW_TAG_COMPASS_BUTTON);
        if(null != compassButtonView) {
            updateMapControlLayoutParams(compassButtonView, locationControlMarginSide, 0, 0, locationControlMarginBottom);
        }
    }

    private void updateMapControlLayoutParams(View view, int left, int right, int top, int bottom) {
        // Casts to RelativeLayout params, as the map's built-in controls use them; a value of 0
        // clears ALIGN_PARENT_TOP so the control can align to the parent's bottom.
        RelativeLayout.LayoutParams locationButtonLayoutParam = (RelativeLayout.LayoutParams) view.getLayoutParams();
        locationButtonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        locationButtonLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        locationButtonLayoutParam.setMargins(left, top, right, bottom);
    }

    /**
     * This will build the direction polyline path, and add in map.
     * @param stepList list of steps for Polyline
     * @param ongoingStep ongoing Step running
     */
    private void addDirectionPolylineToMap(List<Step> stepList, Step ongoingStep) {
        // Works on a copy of the steps; the old route and tracker steps are cleared before
        // drawing, so only one route is ever on the map.
        List<Step> listResultDirection = new ArrayList<Step>(stepList);
        manageStartNavigationVisibility(false);
        clearDirectionPolyline();
        polylinePaths = new ArrayList<>();
        polylinePoints = new ArrayList<>();
        // One PolylineOptions per segment from the converter, each drawn with width 8; every drawn
        // line is kept and its points are added to the flat point list for the deviation test.
        final ArrayList<PolylineOptions> polylineOptionList = DirectionConverter.createTransitPolyline(mActivity, listResultDirection, 8, Color.GREEN, 8, Color.YELLOW);
        for (PolylineOptions polylineOption : polylineOptionList) {
            Polyline line = mMap.addPolyline(polylineOption);
            polylinePaths.add(line);
            polylinePoints.addAll(line.getPoints());
        }
        // The tracker gets the same copied steps that were drawn.
        setStepsGeofence(listResultDirection);

        if(ongoingStep == null) { //for first time when navigation started and it is first time, just pick up very first location
            ongoingStep = listResultDirection.size() > 0 ? listResultDirection.get(0) : null;
        }
        // Refreshes text and arrow even when the step equals the current ongoingStep, which
        // onStepStarted would skip.
        updateDirectionTickerForStepStart(ongoingStep); //only to update text and arrow
    }
}
