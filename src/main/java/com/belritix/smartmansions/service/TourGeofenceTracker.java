/*
 * Tracks the device position during a tour and turns each fused location fix into events for the
 * most recently added listener. init stores the activity, rooms and cross points, then onCreate
 * builds the location client and request and checks the device settings; a passing check, or
 * onStart, registers this object for updates. Each fix in onLocationResult is forwarded, then
 * tested against the nearest room and the nearest cross point radius, and then against the route
 * steps to find the step that comes next. Check-in state is shared between the two geofence
 * checks, so a cross point check-in clears the room debounce. onDestroy unregisters and drops the
 * lists, and onDistroyInstance drops the singleton itself.
 */
package com.belritix.smartmansions.service;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.maputils.SphericalUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

public class TourGeofenceTracker extends LocationCallback {

    public static final String TAG = "TourGeofenceTracker -";
    public static final int POLYLINE_NEAREST_POINT_DEVIATION_DISTANCE = 80;
    /**
     * Request code passed to startResolutionForResult; the outcome of the settings dialog comes
     * back to mContext's onActivityResult with this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Preferred fix interval, and also the least time between two check-ins of the same kind.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 500;
    private static final long CHECK_IN_INTERVAL_IN_MILLISECONDS = 200;
    /**
     * Tolerance in metres for PolyUtil.isLocationOnPath when matching a fix to a step polyline.
     */
    private static final int TOLERANCE_TO_STEP_POLYLINE = 10;
    /**
     * Lazily created by getInstance and cleared only by onDistroyInstance; the getter has no
     * locking, so both are meant for one thread.
     */
    private static TourGeofenceTracker INSTANCE;

    private ArrayList<TMansionRoom> mStopsToMonitor = null;
    private ArrayList<TCrossPoint> mCrossPointsToMonitor = null;
    private List<Step> stepsToMonitor = null;
    /**
     * Created in init; until then addListener silently drops listeners. Only the last element
     * receives events.
     */
    private ArrayList<GeofenceTrackerListner> listners = null;
    /**
     * Timestamps start at -1, so the first check-in is always past the interval; the positions
     * start at -1, so any real list index counts as a new position.
     */
    private long mLastCheckIn = -1;
    private long mLastCrossPointCheckIn = -1;
    private int mLastMarkerPosition = -1;
    private int mLastCrossPointMarkerPosition = -1;
    /**
     * Guards against registering twice, because both onStart and the settings success listener can
     * start updates.
     */
    private boolean mRequestingLocationUpdates = false;
    private FusedLocationProviderClient mFusedLocationClient;
    private Location mCurrentLocation, mLastLocation;
    private Step ongoingStep = null;
    private String lastStepTitle_Debug;

    protected LocationRequest mLocationRequest;
    protected Activity mContext;

    private TourGeofenceTracker() {
    }

    public static TourGeofenceTracker getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TourGeofenceTracker();
        }
        return INSTANCE;
    }

    public static void onDistroyInstance() {
        INSTANCE = null;
    }

    /**
     * Must run after mContext is set by init, because the client is built from that activity.
     */
    private synchronized void buildFusedLocationProvider() {
        FileLog.d(TAG, "Building FusedLocationProvider");
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        checkLocationSettings(builder);
    }

    /**
     * Both listeners are bound to the activity, so they are not called once that activity has
     * stopped.
     */
    private void checkLocationSettings(LocationSettingsRequest.Builder builder) {
        SettingsClient client = LocationServices.getSettingsClient(mContext);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(mContext, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                FileLog.d(TAG, "All location settings are satisfied." + locationSettingsResponse);
                if (!mRequestingLocationUpdates) {
                    startLocationUpdates();
                }
            }
        });

        task.addOnFailureListener(mContext, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only resolvable failures are handled; any other exception leaves updates
                // unstarted without a log.
                if (!(e instanceof ResolvableApiException)) {
                    return;
                }
                int statusCode = ((ResolvableApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        FileLog.d(TAG, "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // Shows the system dialog that lets the user turn on the needed
                            // location settings.
                            rae.startResolutionForResult(mContext, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            FileLog.d(TAG, "PendingIntent unable to execute request." + e.getLocalizedMessage());
                        } catch (ClassCastException cce) {
                            FileLog.d(TAG, "PendingIntent unable to execute request." + e.getLocalizedMessage());
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = "Location settings are inadequate, and cannot be " +
                                "fixed here. Dialog not created.";
                        FileLog.d(TAG, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * nearestRoom comes from mStopsToMonitor, so its indexOf position is its list index, which is
     * the value sent to onGeofenceReached. A check-in needs three things: the fix is within the
     * room's marker radius, at least 1000 ms have passed since the last room check-in, and the
     * index differs from the last one. For example, a check-in at room 2 at t=0 means room 3 at
     * t=500 is skipped, room 3 at t=1200 fires, and room 2 never fires again until the position
     * changes.
     */
    private void checkInArea(LatLng currentLocation, TMansionRoom nearestRoom) {
        int currentPosition = -1;
        TMansionRoom currentRoom = nearestRoom;

        if (mStopsToMonitor != null && mStopsToMonitor.contains(nearestRoom)) {
            currentPosition = mStopsToMonitor.indexOf(nearestRoom);
            currentRoom = mStopsToMonitor.get(currentPosition);
        }

        final double distance = SphericalUtil.computeDistanceBetween(
                currentLocation, new LatLng(Double.parseDouble(currentRoom.getRoomLattitude()),
                        Double.parseDouble(currentRoom.getRoomLongitude())));

        boolean checkInTimeSafe = System.currentTimeMillis() - mLastCheckIn >= UPDATE_INTERVAL_IN_MILLISECONDS;
        boolean checkInDifferentPosition = mLastMarkerPosition != currentPosition;
        boolean shouldCheckIn = checkInTimeSafe && checkInDifferentPosition;

        if (distance < Double.parseDouble(currentRoom.getRoomMarkerRadius()) && shouldCheckIn) {
            FileLog.d(TAG, "Inside check in area");

            if (listners != null && !listners.isEmpty()) {
                // The debounce state moves only when a listener gets the event, so a fix with no
                // listener leaves the room available for check-in later.
                mLastCheckIn = System.currentTimeMillis();
                mLastMarkerPosition = currentPosition;
                listners.get(listners.size() - 1).onGeofenceReached(currentPosition);
            }
        }
    }

    /**
     * Linear scan by spherical distance; 1E38 is above any distance on Earth, so the first room
     * always replaces it. Ties keep the earlier room, and an empty list returns null.
     */
    private TMansionRoom getNearestRoom(LatLng currentLocation) {
        if (mStopsToMonitor == null) {
            return null;
        }
        TMansionRoom nearestRoom = null;
        double closestDistance = 1E38;

        for (final TMansionRoom room : mStopsToMonitor) {
            final double distance = SphericalUtil.computeDistanceBetween(
                    currentLocation, new LatLng(Double.parseDouble(room.getRoomLattitude()),
                            Double.parseDouble(room.getRoomLongitude())));

            if (distance < closestDistance) {
                nearestRoom = room;
                closestDistance = distance;
            }
        }
        return nearestRoom;
    }

    /**
     * Same rules as checkInArea, with its own timestamp and position and the cross point's own
     * radius.
     */
    private void checkInAreaForCrosspoint(LatLng currentLocation, TCrossPoint nearestCrossPoint) {
        FileLog.d(TAG, "checkInAreaForCrosspoint called");
        int currentPosition = -1;
        TCrossPoint currentCrossPoint = nearestCrossPoint;

        if (mCrossPointsToMonitor != null && mCrossPointsToMonitor.contains(nearestCrossPoint)) {
            currentPosition = mCrossPointsToMonitor.indexOf(nearestCrossPoint);
            currentCrossPoint = mCrossPointsToMonitor.get(currentPosition);
        }

        final double distance = SphericalUtil.computeDistanceBetween(
                currentLocation, new LatLng(Double.parseDouble(currentCrossPoint.getLattitude()),
                        Double.parseDouble(currentCrossPoint.getLongitude())));

        boolean checkInTimeSafe = System.currentTimeMillis() - mLastCrossPointCheckIn >= UPDATE_INTERVAL_IN_MILLISECONDS;
        boolean checkInDifferentPosition = mLastCrossPointMarkerPosition != currentPosition;
        boolean shouldCheckIn = checkInTimeSafe && checkInDifferentPosition;

        if (distance < Double.parseDouble(currentCrossPoint.getMarkerRadius()) && shouldCheckIn) {
            FileLog.d(TAG, "Inside check in area for cross point");

            if (listners != null && !listners.isEmpty()) {
                mLastCrossPointCheckIn = System.currentTimeMillis();
                // Resetting the room debounce lets the user check into the same room again after
                // passing a cross point.
                mLastCheckIn = -1;
                mLastMarkerPosition = -1;
                mLastCrossPointMarkerPosition = currentPosition;
                listners.get(listners.size() - 1).onCrossPointReached(currentPosition);
            }
        }
    }

    /**
     * Same nearest-by-distance scan as getNearestRoom, over the cross points.
     */
    private TCrossPoint getNearestCrossPoint(LatLng currentLocation) {
        if (mCrossPointsToMonitor == null) {
            return null;
        }
        TCrossPoint nearestCrossPoint = null;
        double closestDistance = 1E38;

        for (final TCrossPoint crossPoint : mCrossPointsToMonitor) {
            final double distance = SphericalUtil.computeDistanceBetween(
                    currentLocation, new LatLng(Double.parseDouble(crossPoint.getLattitude()),
                            Double.parseDouble(crossPoint.getLongitude())));

            if (distance < closestDistance) {
                nearestCrossPoint = crossPoint;
                closestDistance = distance;
            }
        }
        return nearestCrossPoint;
    }

    /**
     * High-accuracy fixes are requested about every 1000 ms and are accepted as often as every 500
     * ms.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Returns the first step, in list order, whose polyline passes within 10 m of the fix,
     * measured along non-geodesic segments, and not the step with the closest start. It returns
     * null when no step matches, and it logs each miss on every fix.
     */
    private Step getNearestStepStartLocation(LatLng currentLocation) {
        if (stepsToMonitor == null) {
            return null;
        }
        boolean isLocationOnPath;

        for (final Step step : stepsToMonitor) {
            isLocationOnPath = PolyUtil.isLocationOnPath(currentLocation, step.getPolyline().getPointList(),
                    false, TOLERANCE_TO_STEP_POLYLINE);
            if (isLocationOnPath) {
                // The match is logged only when the instruction changes, so a user staying on one
                // step does not repeat the log line.
                if (!TextUtils.equals(lastStepTitle_Debug, step.getHtmlInstruction())) {
                    lastStepTitle_Debug = step.getHtmlInstruction();
                    FileLog.d("DEBUG_NEAREST_STEP", "Location found on step polyline with Instruction:\n" + lastStepTitle_Debug);
                }
                return step;
            } else {
                FileLog.d("DEBUG_NEAREST_STEP", "Location is not on step polyline with Instruction:\n" + step.getHtmlInstruction());
            }
        }
        return null;
    }

    /**
     * With three steps, index 1 gives index 2, and index 2 gives 3, which is not below size 3, so
     * the last step returns itself; a step not in the list gives indexOf -1 + 1 = 0, the first
     * step.
     */
    private Step getNextStep(Step currentStep) {
        if (stepsToMonitor == null) {
            return null;
        }
        int nextStepIndex = stepsToMonitor.indexOf(currentStep) + 1;

        if (stepsToMonitor.size() > nextStepIndex) {
            return stepsToMonitor.get(nextStepIndex);
        } else {
            return currentStep;
        }
    }

    private void startLocationUpdates() {
        FileLog.d(TAG, "startLocationUpdates called");
        // Fine location permission is required; without it the flag is cleared, so a later onStart
        // tries again.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            if (mFusedLocationClient != null && mLocationRequest != null) {
                // A null looper makes the fix callbacks arrive on the calling thread's looper,
                // with this object as the LocationCallback.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, this, null);
                mRequestingLocationUpdates = true;
            } else {
                FileLog.d(TAG, "mFusedLocationClient or mLocationRequest null not starting location updates");
            }
        } else {
            mRequestingLocationUpdates = false;
            FileLog.d(TAG, "Location permission not granted not starting location updates");
        }
    }

    /**
     * Callers must check that mFusedLocationClient is non-null, as onDestroy does.
     */
    private void stopLocationUpdates() {
        FileLog.d(TAG, "stopLocationUpdates");
        mFusedLocationClient.removeLocationUpdates(this);
        mRequestingLocationUpdates = false;
    }

    public void addListener(GeofenceTrackerListner listner) {
        if (listners != null) {
            listners.add(listner);
        }
    }

    /**
     * stepsToMonitor is the list passed to setStepsToMonitor, so clear() also empties the caller's
     * list.
     */
    public void clearStepsToMonitor() {
        if (stepsToMonitor != null) {
            stepsToMonitor.clear();
        }
        ongoingStep = null;
    }

    public Location getLastKnownLocation() {
        FileLog.d(TAG, "getLastKnownLocation called");
        Location lastLocationToUse;

        // Order: the latest fix, then the cached last location, then the fused provider's task if
        // it has already succeeded. Otherwise a lookup is queued to fill mLastLocation, and the
        // current value, possibly null, is returned so a later call can get the result.
        if (mCurrentLocation != null) {
            lastLocationToUse = mCurrentLocation;
        } else {
            lastLocationToUse = mLastLocation;
        }

        if (lastLocationToUse != null) {
            return lastLocationToUse;
        }
        // getLastLocation throws SecurityException when location permission is missing, which is
        // turned into a null result.
        try {
            if (mFusedLocationClient != null) {
                Task<Location> locationTask = mFusedLocationClient.getLastLocation();
                if (locationTask != null && locationTask.isSuccessful()) {
                    FileLog.d(TAG, "getLastKnownLocation called locationTask is not null return task result");
                    return locationTask.getResult();
                } else {
                    FileLog.d(TAG, "getLastKnownLocation called locationTask is null or complete returning null");

                    // A fresh getLastLocation task is used here, and its listener only fills
                    // mLastLocation for a later call.
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            FileLog.d(TAG, "getLastKnownLocation onSuccess called");
                            mLastLocation = location;
                        }
                    });
                    return mLastLocation;
                }
            } else {
                FileLog.d(TAG, "getLastKnownLocation called mFusedLocationClient is null returning null");
                return null;
            }
        } catch (SecurityException se) {
            FileLog.d(TAG, "SecurityException while getLastKnownLocation call");
            return null;
        }
    }

    public Step getOngoingStep() {
        return ongoingStep;
    }

    /**
     * Must be called before addListener, onStart or any fix, because it creates the listener list
     * and, through onCreate, the location client.
     */
    public void init(Activity context, ArrayList<TMansionRoom> stopsToMonitor, ArrayList<TCrossPoint> crossPointsToMonitor) {
        this.mContext = context;
        this.mStopsToMonitor = stopsToMonitor;
        this.mCrossPointsToMonitor = crossPointsToMonitor;
        this.listners = new ArrayList<>();

        onCreate();
    }

    /**
     * Compares with equals against the final element, so an empty or unset list always gives
     * false.
     */
    public boolean isLastStep(final Step stepToCheck) {
        FileLog.d(TAG, "isLastStep called");

        if (stepsToMonitor == null || stepsToMonitor.isEmpty()) {
            return false;
        }

        Step lastStep = stepsToMonitor.get(stepsToMonitor.size() - 1);
        return lastStep.equals(stepToCheck);
    }

    /**
     * The settings check must come after createLocationRequest, because it reads mLocationRequest.
     */
    public void onCreate() {
        buildFusedLocationProvider();
        createLocationRequest();
        buildLocationSettingsRequest();
    }

    /**
     * The client and activity are kept; a fresh setup needs onDistroyInstance and then getInstance
     * and init.
     */
    public void onDestroy() {
        if (mFusedLocationClient != null) {
            stopLocationUpdates();
        }
        if (mStopsToMonitor != null) {
            mStopsToMonitor = null;
        }
        if (mCrossPointsToMonitor != null) {
            mCrossPointsToMonitor = null;
        }
        if (listners != null) {
            listners.clear();
            listners = null;
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }

    @Override
    public void onLocationResult(final LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }
        List<Location> locations = locationResult.getLocations();

        if (!locations.isEmpty()) {
            // Only the first location in a batched result is used.
            mCurrentLocation = locations.get(0);

            LatLng currentLocation = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

            if (listners != null && !listners.isEmpty()) {
                listners.get(listners.size() - 1).onLocationChanged(mCurrentLocation);
            }

            // The resource flag switches room and cross point geofencing on or off, while step
            // tracking below still runs on every fix.
            if (mContext.getResources().getBoolean(R.bool.enable_stop_geo_fencing)) {
                TMansionRoom nearestRoom = getNearestRoom(currentLocation);

                if (nearestRoom != null) {
                    checkInArea(currentLocation, nearestRoom);
                }

                TCrossPoint nearestCrossPoint = getNearestCrossPoint(currentLocation);

                if (nearestCrossPoint != null) {
                    checkInAreaForCrosspoint(currentLocation, nearestCrossPoint);
                }
            }

            Step nearestStep = getNearestStepStartLocation(currentLocation);

            if (nearestStep != null) {
                // The listener is given the step after the one the user is on, which is the
                // upcoming manoeuvre, or the same step when it is the last.
                ongoingStep = getNextStep(nearestStep);
                if (listners != null && !listners.isEmpty() && ongoingStep != null) {
                    listners.get(listners.size() - 1).onStepStarted(ongoingStep);
                }
            }
        }
    }

    public void onStart() {
        if (!mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    public void removeListener(GeofenceTrackerListner listner) {
        if (listners != null) {
            listners.remove(listner);
        }
    }

    /**
     * steps must be non-null, since size() is called on it before it is stored; the list is kept
     * by reference, and ongoingStep is reset until the next fix.
     */
    public void setStepsToMonitor(final List<Step> steps) {
        FileLog.d(TAG, "setStepsToMonitor for steps count " + steps.size());
        stepsToMonitor = steps;
        ongoingStep = null;
        int count = 1;
        for (final Step step : stepsToMonitor) {
            FileLog.d(TAG, "Details for step number " + count + " are: " + step.getHtmlInstruction());
            count++;
        }
    }
}
