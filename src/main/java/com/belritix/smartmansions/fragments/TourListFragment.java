package com.belritix.smartmansions.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.tools.FloorMapListAdapter;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.FloorListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * TourMapActivity's list: every room of the tour (or ride) in tour order, filtered by the
 * activity's search. A pick finishes the activity as in FloorListFragment.
 */
public class TourListFragment extends FloorListFragment implements TourMapActivity.SearchExecuted {

    private static final String TAG = "TourListView";
    // The list FloorListFragment shows and looks picks up in; filled in onCreate.
    private final ArrayList<FloorListItem> mAllItems;
    // The rows of the last search, null while the whole list is shown.
    private ArrayList<FloorListItem> mShownItems;
    private String mMansionId;
    private String mTourName;
    private boolean mShowMessage;

    public TourListFragment() {
        this(null, null, 0, null, 0, false);
    }

    public TourListFragment(String mansionId, String tourName, int roomPosition, String floorName,
                            int tourType, boolean showMessage) {
        this(new ArrayList<FloorListItem>(), mansionId, tourName, roomPosition, floorName, tourType,
                showMessage);
    }

    private TourListFragment(ArrayList<FloorListItem> items, String mansionId, String tourName,
                             int roomPosition, String floorName, int tourType, boolean showMessage) {
        super(items, roomPosition, floorName, tourType);
        mAllItems = items;
        mMansionId = mansionId;
        mTourName = tourName;
        mShowMessage = showMessage;
    }

    /**
     * One row per room in tour order, so a row's room position is its index in the tour.
     */
    public static ArrayList<FloorListItem> createRoomItems(List<TMansionRoom> rooms) {
        ArrayList<FloorListItem> items = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            TMansionRoom room = rooms.get(i);
            String available = room.getRoomStopAvailableText();
            int icon = "No".equalsIgnoreCase(available) ? R.drawable.icon_select_disabled : R.drawable.icon_select;
            items.add(new FloorListItem(room.getRoomTitle(), icon, room.getRoomNumber(), null, i, available));
        }
        return items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<TMansionRoom> rooms = findRooms();
        if (rooms != null) {
            mAllItems.addAll(createRoomItems(rooms));
        }
    }

    /**
     * The ride is found by name alone, a mansion tour needs the mansion id too.
     */
    private ArrayList<TMansionRoom> findRooms() {
        SmartMansion app = ((SmartMansionApplication) getActivity().getApplication()).getSmartMansionApp();
        if (getResources().getBoolean(R.bool.enable_ride_feature)) {
            TRide ride = app.getUser().findTourByName(mTourName);
            return ride != null ? ride.getRoomList() : null;
        }
        if (TextUtils.isEmpty(mMansionId)) {
            return null;
        }
        TTour tour = app.getMansion(mMansionId).findTourByName(mTourName);
        return tour != null ? tour.getRoomList() : null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // FloorListFragment looks rows up in the whole list, so a searched row goes by its room position.
        int roomPosition = mShownItems != null ? mShownItems.get(position).getRoomPosition() : position;
        super.onListItemClick(l, v, roomPosition, id);
    }

    /**
     * Shows the rooms whose title or number contains the query, ignoring case; an empty query
     * shows them all.
     */
    @Override
    public void onSearchExecuted(String query) {
        if (!isAdded()) {
            return;
        }
        FileLog.d(TAG, "onSearchExecuted for: " + query);
        mShownItems = null;
        if (!TextUtils.isEmpty(query)) {
            String lowerQuery = query.toLowerCase(Locale.getDefault());
            mShownItems = new ArrayList<>();
            for (FloorListItem item : mAllItems) {
                if (contains(item.getMenuItemLabel(), lowerQuery) || contains(item.getExtraItemLabel(), lowerQuery)) {
                    mShownItems.add(item);
                }
            }
        }
        setListAdapter(new FloorMapListAdapter(getActivity(), R.layout.floor_map_room_list_item,
                mShownItems != null ? mShownItems : mAllItems));
    }

    private static boolean contains(String text, String lowerQuery) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(lowerQuery);
    }

    @Override
    public void onStart() {
        // FloorListFragment shows the whole list again here.
        super.onStart();
        // FloorListFragment acts on geofence events only inside FloorMapActivity.
        if (TourGeofenceTracker.getInstance() != null) {
            TourGeofenceTracker.getInstance().removeListener(this);
        }
        mShownItems = null;
        if (getActivity() instanceof TourMapActivity) {
            ((TourMapActivity) getActivity()).setSearchExcutedListener(this);
        }
        // Shown once, for the list opened from the map's choose-stop button.
        if (mShowMessage) {
            mShowMessage = false;
            Toast.makeText(getActivity(), R.string.button_choose_stop, Toast.LENGTH_LONG).show();
        }
    }
}
