/*
 * Lists the rooms of one floor and, when a room is picked, hands its position back to the host
 * activity as the result and then finishes it. The rows come from the constructor or, for a
 * recreated instance, from the host FloorMapActivity's tour in onStart. Between onStart and onStop
 * it listens to TourGeofenceTracker. Reaching a room's geofence picks that room when the tour's
 * set rules allow, and reaching a cross point can raise the ongoing set value those rules compare
 * against. In a tour of type 1, rows marked unavailable open a buy prompt instead.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.service.GeofenceTrackerListner;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.tools.FloorMapListAdapter;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.FloorListItem;
import com.akexorcist.googledirection.model.Step;

import java.util.ArrayList;
import java.util.Locale;

public class FloorListFragment extends ListFragment implements GeofenceTrackerListner {

    private static final String TAG = "FloorMapListView";
    private static final String ARG_ROOM_POSITION = "room_position";
    private static final String ARG_FLOOR_NAME = "floor_name";
    private static final String ARG_TOUR_TYPE = "tour_type";
    private FloorMapListAdapter mFloorListAdapter;

    /**
     * Indexed by list position. That same position is sent back as the room position and is used
     * as an index into the tour's room list, so the two lists must line up.
     */
    private ArrayList<FloorListItem> mRoomDetails;
    private Activity mActivity;
    private int mRoomPosition;
    private String mFloorName;

    // 0 = normal tour, 1 = tour that must be bought
    private int mTourType = 0;

    public FloorListFragment() {
    }

    /**
     * Position, floor name and tour type are kept in the arguments too, so an instance the
     * framework recreates through the empty constructor gets them back; its rows are built again
     * from the host's tour in onStart.
     */
    public FloorListFragment(ArrayList<FloorListItem> roomDetails, int position,
                             String floorName) {
        // Delegates with tour type 0, a normal tour.
        this(roomDetails, position, floorName, 0);
    }

    /**
     * The room list is kept only in the field. The other three values also go into the arguments,
     * and onCreate reads them back over these fields.
     */
    public FloorListFragment(ArrayList<FloorListItem> mRoomDetails, int position, String floorName, int tourType) {
        this.mRoomDetails = mRoomDetails;
        this.mRoomPosition = position;
        this.mFloorName = floorName;
        this.mTourType = tourType;
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ROOM_POSITION, position);
        arguments.putString(ARG_FLOOR_NAME, floorName);
        arguments.putInt(ARG_TOUR_TYPE, tourType);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // An instance made with the empty constructor and no arguments keeps position 0, a null
        // floor name and tour type 0.
        if (getArguments() != null) {
            mRoomPosition = getArguments().getInt(ARG_ROOM_POSITION);
            mFloorName = getArguments().getString(ARG_FLOOR_NAME);
            mTourType = getArguments().getInt(ARG_TOUR_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.floor_map_list_fragment, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // position indexes mRoomDetails, which onStart has filled before any click can arrive.
        FloorListItem listItem = mRoomDetails.get(position);
        // Only a tour of type 1 with a row marked No, compared case-insensitively, is blocked. A
        // null availability counts as available.
        if (mTourType == 1 && listItem.getListItemAvailable() != null && listItem.getListItemAvailable().equalsIgnoreCase("No")) {
            sendEventTracking("Demo Floor List Selection", String.valueOf(position));
            showBuyTourPopup();
        } else {
            sendEventTracking("Floor List Selection", String.valueOf(position));
            goToRoom(position);
        }
    }

    /**
     * Reached from a geofence event. It navigates only if the room can play its stop and, when
     * enable_set_feature is on, the room's set equals the tour's ongoing set. For example, with
     * ongoing set 2 and room set 3, nothing happens.
     */
    private void checkAndGoToRoom(int roomPosition) {
        if (mActivity instanceof FloorMapActivity) {
            TTour tour = ((FloorMapActivity) mActivity).getTour();
            if (tour != null) {
                TMansionRoom room = getRoom(roomPosition, tour);
                if (room != null) {
                    FileLog.v(TAG, " checkAndGoToRoom for position :" + roomPosition + " & " + "Can Play Stop: " + room.canPlayStop() + " & " + "setValue: " + tour.getOngoingSetValue() + " room set value:" + room.getSetValue());
                    boolean isInSetBound = true;
                    if (getResources().getBoolean(R.bool.enable_set_feature)) {
                        isInSetBound = tour.getOngoingSetValue() == room.getSetValue();
                    }

                    if (room.canPlayStop() && isInSetBound) {
                        // The stop play count is raised before leaving, so later checks through
                        // canPlayStop see this visit.
                        room.setStopPlayCount(room.getStopPlayCount() + 1);
                        goToRoom(roomPosition);
                    }
                }
            }
        }
    }

    /**
     * The caller reads the position from the extra_room_position extra. Nothing happens if
     * mActivity is still null because onCreate has not run.
     */
    private void goToRoom(int position) {
        if (mActivity != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_room_position", position);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloorListAdapter != null) {
            mFloorListAdapter.clear();
            mFloorListAdapter = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * position is the room index reported by the tracker and is passed through as the room
     * position.
     */
    @Override
    public void onGeofenceReached(int position) {
        FileLog.d(TAG, "onGeofenceReached called for position " + position);
        checkAndGoToRoom(position);
    }

    /**
     * Only raises the set value, never lowers it. With ongoing 1 and toSet "3", the value becomes
     * 3 and a toast shows. With ongoing 3 and toSet "2", nothing changes. A toSet that is not a
     * number is logged and ignored.
     */
    @Override
    public void onCrossPointReached(int crossPointPosition) {
        if (mActivity instanceof FloorMapActivity) {
            TTour tour = ((FloorMapActivity) mActivity).getTour();
            if (tour != null) {
                TCrossPoint crossPoint = getCrossPoint(crossPointPosition, tour);
                if (crossPoint != null && !TextUtils.isEmpty(crossPoint.getToSet())) {
                    try {
                        int toSetValue = Integer.parseInt(crossPoint.getToSet());
                        FileLog.d(TAG, "onCrossPointReached called with setValue :" + tour.getOngoingSetValue() + " &toSet: " + toSetValue);
                        if (tour.getOngoingSetValue() < toSetValue) {
                            tour.setOngoingSetValue(toSetValue);
                            Toast.makeText(mActivity, String.format(Locale.ENGLISH, "Update in set value to %d", tour.getOngoingSetValue()), Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        FileLog.d(TAG, "NumberFormatException while handleCrossPointMarkerPosition" + e.getMessage());
                    }

                }
            }
        }
    }

    /**
     * Returns null when there is no tour, the list is missing or empty, or the position is at or
     * past the end.
     */
    public TCrossPoint getCrossPoint(int crossPointPosition, TTour tour) {
        if (tour != null) {
            ArrayList<TCrossPoint> list = tour.getCrossPointList();
            if (list != null && !list.isEmpty() && list.size() > crossPointPosition) {
                return list.get(crossPointPosition);
            }
        }
        return null;
    }

    @Override
    public void onStepStarted(Step step) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mActivity != null) {
            ((SmartMansionApplication) mActivity.getApplication()).getInstrumentation().visitScreen(TAG);
            ((SmartMansionApplication) mActivity.getApplication()).getInstrumentation().event(TAG, mFloorName);
            // A recreated instance has no rows; they are built from the tour as FloorMapActivity does.
            if (mRoomDetails == null && mActivity instanceof FloorMapActivity
                    && ((FloorMapActivity) mActivity).getTour() != null) {
                // Built from the host's tour in the same way FloorMapActivity builds them, so the
                // positions keep matching the tour's room list.
                mRoomDetails = TourListFragment.createRoomItems(((FloorMapActivity) mActivity).getTour().getRoomList());
            }
            // A new adapter is made on every start. onDestroy clears the last one.
            mFloorListAdapter = new FloorMapListAdapter(mActivity, R.layout.floor_map_room_list_item, mRoomDetails);
            setListAdapter(mFloorListAdapter);
            // For positions 3 and up, the list scrolls so the chosen room sits two rows below the
            // top. Position 5 selects row 3, while positions 0 to 2 are selected directly.
            if (mRoomPosition >= 3) {
                getListView().setSelection(mRoomPosition - 2);
            } else {
                getListView().setSelection(mRoomPosition);
            }
        }

        // The listener is added only if the tracker exists at start time. A tracker created later
        // will not call this fragment until the next onStart.
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().addListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().removeListener(this);
        }
    }

    /**
     * Returns whatever the instrumentation reports. getActivity must be non-null here.
     */
    protected boolean sendClickEventTracking(String action, String label) {
        return ((SmartMansionApplication) getActivity().getApplicationContext()).getInstrumentation().buttonClick(action, label);
    }

    protected boolean sendEventTracking(String action, String label) {
        return ((SmartMansionApplication) getActivity().getApplicationContext()).getInstrumentation().event(action, label);
    }

    /**
     * Guarded so that a fragment no longer attached does not build a dialog. Pressing OK returns
     * the extra_tour_buy_command extra set to true and closes the host.
     */
    private void showBuyTourPopup() {
        if (isAdded() && getActivity() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setMessage(getString(R.string.buy_tour_message));
            dialogBuilder.setNeutralButton(getString(R.string.popup_button_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_tour_buy_command", true);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    });
            Log.d(TAG, "Showing alert dialog: " + getString(R.string.buy_tour_message));
            AlertDialog dialogAlert = dialogBuilder.create();
            dialogAlert.show();
        }
    }

    /**
     * Same bounds rules as getCrossPoint, applied to the tour's room list.
     */
    public TMansionRoom getRoom(int roomPosition, TTour tour) {
        if (tour != null) {
            ArrayList<TMansionRoom> list = tour.getRoomList();
            if (list != null && !list.isEmpty() && list.size() > roomPosition) {
                return list.get(roomPosition);
            }
        }
        return null;
    }
}
