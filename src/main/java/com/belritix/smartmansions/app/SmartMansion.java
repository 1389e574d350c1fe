/*
 * Loads tour content on a background task at startup and keeps it in memory for screens to query.
 * onCreate stores the Application and the files-directory path, opens or prepares the file log,
 * then starts InitTask. InitTask sets up fonts, analytics and the asset helper, then fills either
 * the ride user, when the ride feature resource is on, or the mansion catalogue. Filling a tour
 * opens its SQLite database through MansionsDataProvider and turns room, substop and cross-point
 * rows into model objects whose file paths are built under the tour's content path. It then closes
 * that database. On the ride path the mansions field is never assigned.
 */
package com.belritix.smartmansions.app;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.data.TCrossPoint;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.json.MansionAppDataProvider;
import com.belritix.smartmansions.data.json.Mansions;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.database.MansionsDataProvider;
import com.belritix.smartmansions.database.MansionsDataProviderTable;
import com.belritix.smartmansions.instrumentation.GoogleAnalyticsConfiguration;
import com.belritix.smartmansions.instrumentation.GoogleAnalyticsImplementation;
import com.belritix.smartmansions.instrumentation.InstrumentationManager;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.ShareUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.typeface.TypefaceManager;
import com.zalnenor.android.database.tour.Tour;
import com.zalnenor.android.database.user.User;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartMansion {
	/**
	 * Folder name placed between a room folder and its substop files in populateSubstopData.
	 */
	private static final String SUBSTOPS_TEXT = "SubStops";

	public static final String PATH_SEPERATOR = "/";

	/**
	 * The substops column holds stop numbers joined by this separator, e.g. "4,5".
	 */
	private static final String SUBSTOP_SEPERATOR = ",";

    public static final String MARKER_IMAGE_PATH = "MarkerImages";

	private static String LOG_TAG = SmartMansion.class.getSimpleName();

    public static final int RESULT_OK = 0;

    protected static final int RESULT_ERROR = -1;

	/**
	 * Created by initMansionData inside InitTask and read by the populate methods for the
	 * marker-folder check, which is why they test it for null.
	 */
	private AssetManagerUtil utils;

	private Mansions mansions;

    private TUser user;

    /**
     * False while InitTask runs and true once it finishes; SmartMansionApplication.isSplashTimeout
     * reports it.
     */
    private boolean isAppInitialized;

    /**
     * Work runs in doInBackground. onPreExecute and onPostExecute run on the main thread and
     * bracket the isAppInitialized flag.
     */
    public class InitTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {
            TypefaceManager.initialize(mApp, R.xml.fonts);
            // initMansionData must come before either loading branch so utils is set when the
            // populate methods check for the marker-image folder.
            initInstrumentation();
            initMansionData();
            // The same resource flag is tested again in updateMansionData, so this branch and that
            // dispatch always agree.
            if(mApp.getResources().getBoolean(R.bool.enable_ride_feature)) {
                initRideUserData();
            }else {
                mAppDataProvider = new MansionAppDataProvider(mApp);
                mansions = mAppDataProvider.loadMansions();
                // When the catalogue cannot be loaded, mansions stays null and no tour database is
                // opened.
                if (null != mansions) {
                    updateMansionData();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            isAppInitialized = false;
        }

        @Override
        protected void onPostExecute(Object o) {
            isAppInitialized = true;
        }
    }

	/**
	 * Set only in onCreate; every method that reads resources or opens a database needs onCreate
	 * to have run first.
	 */
	private Application mApp;

	/**
	 * Static so getContentStoragePath can be called without an instance; it holds the absolute
	 * files-directory path after onCreate.
	 */
	protected static String mContentStoragePath;

	private MansionAppDataProvider mAppDataProvider;

	private InstrumentationManager mInstrumentationManager;

	/**
	 * Returns "" for a null cursor, an empty column name or a column the cursor does not have
	 * (index -1). Otherwise it returns whatever Cursor.getString gives for the current row.
	 */
	private String getStringByColumnName(Cursor c, String tableColumnName) {
		if (c != null) {
			if (!TextUtils.isEmpty(tableColumnName)) {
				int columnIndex = c.getColumnIndex(tableColumnName);
				if (columnIndex == -1) {
					return "";
				} else
					return c.getString(columnIndex);
			}
		}
		return "";
	}

	/**
	 * The manager is always created here, but Google Analytics is configured and initialised only
	 * when the tracker-id resource is non-empty. Until this runs on the background thread,
	 * getInstrumentationManager returns null.
	 */
	private void initInstrumentation() {
		this.mInstrumentationManager = new InstrumentationManager(mApp);

		String trackerId = mApp.getResources().getString(R.string.google_analytics_tracker_id);

		if (!TextUtils.isEmpty(trackerId)) {
			//Google Analytics initialization
			GoogleAnalyticsImplementation googleAnalytics = new GoogleAnalyticsImplementation();
			this.mInstrumentationManager.configure(googleAnalytics);
			this.mInstrumentationManager.initialise(new GoogleAnalyticsConfiguration(mApp, trackerId), mApp);
		} else
			Log.d(LOG_TAG, "tracker key is not set");
	}

	private void initMansionData() {
		FileLog.d(LOG_TAG, "initMansionData :");

		utils = new AssetManagerUtil(mApp.getApplicationContext());

        utils.setContentStoragePath(mContentStoragePath);
	}

	/**
	 * Takes the user either from the local tour database (AWS flag on) or from a JSON string in
	 * shared preferences. With no saved JSON, a blank TUser is made and no ride database is read.
	 * On a JSON error, user keeps its previous value.
	 */
	private void initRideUserData() {
		FileLog.d(LOG_TAG, "initRideUserData :");
        if(mApp.getResources().getBoolean(R.bool.enable_aws_authentication)) {
            //load tour database
            loadTourDatabase();

        }else {
            try {
                if (TextUtils.isEmpty(loadTourDataFromPrefs())) {
                    user = new TUser();
                } else {
                    user = new TUser(new JSONObject(loadTourDataFromPrefs()));
                    updateUserData();
                }
            } catch (JSONException e) {
                FileLog.d(LOG_TAG, "JSON Exception while loading tour data json");
            }
        }
		// Re-creates the asset helper with the same path that initMansionData already set.
		utils = new AssetManagerUtil(mApp.getApplicationContext());

		utils.setContentStoragePath(mContentStoragePath);
	}

	private String loadTourDataFromPrefs() {
		FileLog.d(LOG_TAG, "load tour data saved in preferences ");
		final SharedPreferencesManager spPrefsManager = new SharedPreferencesManager(mApp, SharedPreferencesManager.PREFS_FILE_NAME);
		// Yields null when nothing was saved; TextUtils.isEmpty treats that null as empty.
		return spPrefsManager.getString(SharedPreferencesManager.PREFS_TOUR_DATA_AFTER_USER_AUTH, null);
	}

	/**
	 * Copies the first stored user into user and turns each stored Tour row into a TRide, then
	 * reads each ride's database through updateMansionData. That call reaches updateUserData,
	 * because this method runs only on the ride path.
	 */
	private void loadTourDatabase() {

        final TourModel tourModel = new TourModel(mApp);
        final UserModel userModel = new UserModel(mApp);

        final List<User> appUsers = userModel.getUsers();

        // Guarantees a user object exists even when the user table is empty, so the tour map can
        // still be attached.
        if(user == null)
            user = new TUser();

        if(appUsers == null || appUsers.size() == 0){
            FileLog.d(LOG_TAG, "user not present in database");
        }else{
            // Only the first row is used when several users are stored.
            final User appUser = appUsers.get(0);
            user.setUserName(appUser.getUserName());
            user.setPassCode(appUser.getUserPassword());
            user.setHotelPDFUrl(appUser.getUserPdfLink());
            user.setTourDistance(appUser.getUserTourDistance());
        }

        final List<Tour> appTours = tourModel.getTours();

        if(appTours != null) {
            final List<TRide> rides = new ArrayList<TRide>(appTours.size());
            for (final Tour appTour : appTours) {
                FileLog.d(LOG_TAG,"Tour Details : " + appTour);
                final TRide tour = new TRide(appTour.getTourName(), appTour.getTourLink(), appTour.getAppStartPage());
                tour.setExpiryDate(appTour.getTourExpiryDate());
                rides.add(tour);
            }

            user.setTourMap(rides);

            updateMansionData();
        } else {
            FileLog.d(LOG_TAG, "Tour Details are null");
        }
    }

	/**
	 * Maps one cross-point row. A missing column becomes "", so a missing markerImgPath still
	 * yields a path of "<contentPath>/" passed to ShareUtils.
	 */
	private TCrossPoint populateCrossPointData(Cursor crossPoint, String tourContentPath) {
		TCrossPoint point = new TCrossPoint();
		point.setLattitude(getStringByColumnName(crossPoint, "lat"));
		point.setLongitude(getStringByColumnName(crossPoint, "lon"));
		String markerImagePath = ShareUtils.getImageUrlFromDirectory(tourContentPath + PATH_SEPERATOR + getStringByColumnName(crossPoint, "markerImgPath"));
		point.setMarkerPath(markerImagePath);
		point.setMarkerRadius(getStringByColumnName(crossPoint, "radius"));
		point.setFromSet(getStringByColumnName(crossPoint, "FromSet"));
		point.setToSet(getStringByColumnName(crossPoint, "ToSet"));
		return point;
	}

	private void populateMansionData(TMansion mansion) {
		FileLog.d(LOG_TAG,"populateMansionData for :"+mansion.getName() + " from database file");
		Collection<TTour> tours = mansion.getTourMap().values();
		for (TTour tour : tours) {
			populateTourData(tour);
		}
	}
    /**
     * Rooms are read in ascending sequence order, then cross points. Each room row also queries
     * the substop table through the same provider, so the database stays open until every cursor
     * has been read.
     */
    private void populateRideData(TRide tour) {
        ArrayList<TMansionRoom> roomList = new ArrayList<TMansionRoom>();
        ArrayList<TCrossPoint> crossPointList = new ArrayList<TCrossPoint>();

        MansionsDataProvider mansionsDataProvider = new MansionsDataProvider(mApp, tour.getContentPath(), tour.getDatabaseName());
        Cursor cursor = mansionsDataProvider.query(MansionsDataProviderTable.MansionRoomData.CONTENT_URI, null, null, null, "sequence ASC");

        // A null cursor just leaves the room list empty.
        while (cursor != null && cursor.moveToNext()) {
            roomList.add(populateRoomData(cursor, tour.getContentPath(), mansionsDataProvider));
        }
        tour.setRoomList(roomList);
        tour.resetOngoingSetValue();

        Cursor crossPointCursor = mansionsDataProvider.query(MansionsDataProviderTable.CrossPointsData.CONTENT_URI, null, null, null, "");

        while (crossPointCursor != null && crossPointCursor.moveToNext()) {
            crossPointList.add(populateCrossPointData(crossPointCursor, tour.getContentPath()));
        }
        tour.setCrossPointList(crossPointList);

        //To handle GoogleMap enabled/disabled feature
        String googleMarkerImagesDir = tour.getContentPath().concat(PATH_SEPERATOR).concat(MARKER_IMAGE_PATH);
        // The map feature is enabled only when a MarkerImages folder exists, e.g. content path
        // "/files/T1" is checked as "/files/T1/MarkerImages".
        tour.setGoogleMapEnabled(utils != null && utils.exists(googleMarkerImagesDir));

        //Closing the Database connection
        mansionsDataProvider.closeDatabase();
        if (cursor != null)
            cursor.close();
        if (crossPointCursor != null)
            crossPointCursor.close();
    }
	/**
	 * Builds one room from the current row. Media paths sit under the tour content path plus floor
	 * name, e.g. content "/files/T1" and floor "Ground" give base "/files/T1/Ground/".
	 */
	private TMansionRoom populateRoomData(Cursor cursor, String tourContentPath, MansionsDataProvider mansionsDataProvider) {
		TMansionRoom mansionRoom = new TMansionRoom();

        final String roomNumber = getStringByColumnName(cursor, "roomnumber");
		mansionRoom.setRoomNumber(roomNumber);

        final String floorName = getStringByColumnName(cursor, "floorname");
		mansionRoom.setFloorName(floorName);

		mansionRoom.setFloorNumber(getStringByColumnName(cursor, "floornumber"));

        final String basePath = tourContentPath + PATH_SEPERATOR + floorName + PATH_SEPERATOR;

		String mAudioPath = getStringByColumnName(cursor, "audiopath");

		// Values starting with "http" are kept as remote URLs. Anything else, including an empty
		// value, is resolved as a file under the floor folder.
		if (TextUtils.isEmpty(mAudioPath) || !mAudioPath.startsWith("http")) {
			mAudioPath = ShareUtils.getAudioUrlFromDirectory(basePath + mAudioPath);
		}
		mansionRoom.setAudioPath(mAudioPath);

		String imagePath = basePath + getStringByColumnName(cursor, "imagepath");
		imagePath = ShareUtils.getImageUrlFromDirectory(imagePath);
		mansionRoom.setImagePath(imagePath);

		String mapPath = basePath + getStringByColumnName(cursor, "map");
		mapPath = ShareUtils.getImageUrlFromDirectory(mapPath);
		mansionRoom.setMapPath(mapPath);

		mansionRoom.setTranscript(getStringByColumnName(cursor, "transcript"));
		mansionRoom.setRoomTitle(getStringByColumnName(cursor, "stopname"));
		// getStringByColumnName already returns "" for a missing column, so these catch blocks
		// apply only when reading the value itself throws.
		try{
			mansionRoom.setSubstopText(getStringByColumnName(cursor, "substoptext"));
		}catch(Exception e){
			mansionRoom.setSubstopText(mApp.getString(R.string.navigation_bar_more_button_text));
		}

		try {
			mansionRoom.setRoomLattitude(getStringByColumnName(cursor, "lat"));
		} catch (Exception e) {
			mansionRoom.setRoomLattitude(null);
		}
		try {
			mansionRoom.setRoomLongitude(getStringByColumnName(cursor, "lon"));
		} catch (Exception e) {
			mansionRoom.setRoomLongitude(null);
		}
		try {
			String markerImagePath = ShareUtils.getImageUrlFromDirectory(tourContentPath + PATH_SEPERATOR + getStringByColumnName(cursor, "markerImgPath"));
			mansionRoom.setRoomMarkerPath(markerImagePath);
		} catch (Exception e) {
			mansionRoom.setRoomMarkerPath(null);
		}
		try {
			mansionRoom.setRoomMarkerRadius(getStringByColumnName(cursor, "radius"));
		} catch (Exception e) {
			mansionRoom.setRoomMarkerRadius(null);
		}
		try {
			mansionRoom.setRoomAutoplayFeature(getStringByColumnName(cursor, "isAutoPlaying"));
		} catch (Exception e) {
			mansionRoom.setRoomAutoplayFeature(null);
		}
        try {
            // Unlike the other reads, getColumnIndexOrThrow throws when the column is absent, so
            // databases without "available" default to "Yes".
            mansionRoom.setRoomStopAvailableText(cursor.getString(cursor.getColumnIndexOrThrow("available")));
        } catch (Exception e) {
            mansionRoom.setRoomStopAvailableText("Yes");
        }
        try {
            mansionRoom.setMultiPlay(getStringByColumnName(cursor, "multiplay"));
        } catch (Exception e) {
            //table column not exists
            FileLog.d(LOG_TAG, "Multiplay audio column missing in database");
            mansionRoom.setMultiPlay("");
        }

		try {
			// A missing or non-numeric Set value makes parseInt throw and falls back to 0, e.g.
			// "3" gives 3, "" gives 0.
			mansionRoom.setSetValue(Integer.parseInt(getStringByColumnName(cursor, "Set")));
		} catch (Exception e) {
			mansionRoom.setSetValue(0);
        }

        ArrayList<TMansionSubstop> substopList = null;

		final String substops = getStringByColumnName(cursor, "substops");

		// A missing column gives "", and "".split(",") yields one empty element, so one substop
		// query runs with an empty stop number.
		if (substops != null) {
            substopList = new ArrayList<TMansionSubstop>();
			final String substopNumberrs[] = substops.split(SUBSTOP_SEPERATOR);

			for (int i = 0; i < substopNumberrs.length; i++) {
				//get stop number and query sub stop db
				final Cursor substopCursor = mansionsDataProvider.query(MansionsDataProviderTable.MansionSubstopData.CONTENT_URI, null, "stopnumber=?", new String[] { substopNumberrs[i] }, null);
				if (substopCursor != null) {
					while (substopCursor.moveToNext()) {
						final TMansionSubstop substop = populateSubstopData(substopCursor, basePath, roomNumber);

						substopList.add(substop);
					}
					substopCursor.close();
				}
			}
		}
		mansionRoom.setSubstops(substopList);

        FileLog.d(LOG_TAG,"Room Details :\n" + mansionRoom.toString());
		return mansionRoom;
	}

	/**
	 * Substop files sit under the room folder, e.g. base "/files/T1/Ground/" and room "12" give
	 * "/files/T1/Ground/12/SubStops/".
	 */
	private TMansionSubstop populateSubstopData(Cursor substopCursor, String basePath, String roomNumber) {
		TMansionSubstop mSubstop = new TMansionSubstop();

		final String substopPath = basePath + roomNumber + PATH_SEPERATOR + SUBSTOPS_TEXT + PATH_SEPERATOR;

		String path = substopPath + getStringByColumnName(substopCursor, "audiopath");
		path = ShareUtils.getAudioUrlFromDirectory(path);
		mSubstop.setAudioPath(path);

		path = substopPath + getStringByColumnName(substopCursor, "imagepath");
		path = ShareUtils.getImageUrlFromDirectory(path);
		mSubstop.setImagePath(path);

		mSubstop.setSubstopName(getStringByColumnName(substopCursor, "stopname"));
		mSubstop.setRoomStop(getStringByColumnName(substopCursor, "mainstop"));
		mSubstop.setTranscript(getStringByColumnName(substopCursor, "transcript"));
		mSubstop.setSubstopNumber(getStringByColumnName(substopCursor, "stopnumber"));

		mSubstop.setMainstopText(getStringByColumnName(substopCursor, "mainstoptext"));

		return mSubstop;
	}
	/**
	 * Same reading as populateRideData for a mansion tour, except the ongoing set value is reset
	 * before the room list is stored and the marker-folder check comes before the cross points.
	 */
	private void populateTourData(TTour tour) {
		ArrayList<TMansionRoom> roomList = new ArrayList<TMansionRoom>();
		ArrayList<TCrossPoint> crossPointList = new ArrayList<TCrossPoint>();

		MansionsDataProvider mansionsDataProvider = new MansionsDataProvider(mApp, tour.getContentPath(), tour.getDatabaseName());
		Cursor cursor = mansionsDataProvider.query(MansionsDataProviderTable.MansionRoomData.CONTENT_URI, null, null, null, "sequence ASC");

		while (cursor != null && cursor.moveToNext()) {
			roomList.add(populateRoomData(cursor, tour.getContentPath(), mansionsDataProvider));
		}
		tour.resetOngoingSetValue();
		tour.setRoomList(roomList);

		//To handle GoogleMap enabled/disabled feature
        String googleMarkerImagesDir = tour.getContentPath().concat(PATH_SEPERATOR).concat(MARKER_IMAGE_PATH);
        tour.setGoogleMapEnabled(utils != null && utils.exists(googleMarkerImagesDir));

		Cursor crossPointCursor = mansionsDataProvider.query(MansionsDataProviderTable.CrossPointsData.CONTENT_URI, null, null, null, "");

		while (crossPointCursor != null && crossPointCursor.moveToNext()) {
			crossPointList.add(populateCrossPointData(crossPointCursor, tour.getContentPath()));
		}
		tour.setCrossPointList(crossPointList);

		mansionsDataProvider.closeDatabase();
		if (cursor != null)
			cursor.close();
		if (crossPointCursor != null)
			crossPointCursor.close();
	}
	public SmartMansion() {

	}

	/**
	 * Null until onCreate has run.
	 */
	public static String getContentStoragePath(){
		return mContentStoragePath;
	}

	/**
	 * Flattens the tours of every mansion in the map's iteration order.
	 */
	public ArrayList<TTour> getApplicationTours() {
		FileLog.d(LOG_TAG,"getApplicationTours");
		ArrayList<TTour> result = new ArrayList<TTour>();
		for (TMansion mansion : mansions.getMansionMap().values()) {
			result.addAll(mansion.getTourList());
		}

		return result;
	}

	/**
	 * Picks the first key of the mansion map's key set, so which mansion is returned follows that
	 * map's iteration order. An empty map gives null.
	 */
	public TMansion getDefaultMansion() {
		Set<String> mansionIdSet = mansions.getMansionMap().keySet();

		if (!mansionIdSet.isEmpty()) {
			String mansionId[] = new String[mansionIdSet.size()];
			mansionIdSet.toArray(mansionId);
			return mansions.getMansionMap().get(mansionId[0]);
		}
		return null;
	}

	public InstrumentationManager getInstrumentationManager() {
		return mInstrumentationManager;
	}

	public TMansion getMansion(String id) {
		FileLog.d(LOG_TAG,"getMansion for id :"+id);
		return mansions.find(id);
	}

	public ArrayList<TMansion> getMansionArray() {
		FileLog.d(LOG_TAG,"getMansion Array");
		ArrayList<TMansion> mansionArrayList = new ArrayList<TMansion>();
		for (TMansion mansionObj : mansions.getMansionMap().values()) {
			mansionArrayList.add(mansionObj);
		}
		return mansionArrayList;
	}

	/**
	 * Null when the mansion id is unknown; otherwise whatever getTourByName returns for that name.
	 */
	public TTour getMansionTour(String mansion, String tourName) {
		FileLog.d(LOG_TAG,"getMansionTour "+mansion + " tourName "+tourName);
		TTour tour = null;
		TMansion mansionObj = mansions.getMansionMap().get(mansion);
		if (mansionObj != null)
			tour = mansionObj.getTourByName(tourName);
		return tour;
	}

	public Mansions getMansions() {
		return mansions;
	}

    public TUser getUser() {
        FileLog.d(LOG_TAG,"getUser called");
        return user;
    }

    public boolean isAppInitialized() {
        return isAppInitialized;
    }

	/**
	 * Must be called once before any other method. It returns as soon as InitTask starts, so data
	 * is ready only after isAppInitialized turns true.
	 */
	public void onCreate(Application app) {

		mApp = app;

		mContentStoragePath = mApp.getFilesDir().getAbsolutePath();

		// The file_Debug_enable resource chooses between opening a verbose log file in the files
		// directory and only creating that directory.
		if (mApp.getResources().getBoolean(R.bool.file_Debug_enable)) {
			FileLog.open(mContentStoragePath + mApp.getResources().getString(R.string.log_file_name), Log.VERBOSE,
					5000000, true);
		} else {
			FileLog.createDirectory(mContentStoragePath);
		}
        new InitTask().execute();
    }

    public void setUser(TUser user) {
        this.user = user;
    }

    /**
     * Dispatches on the ride flag. The mansion branch needs mansions to be loaded.
     */
    public void updateMansionData() {
        if(mApp.getResources().getBoolean(R.bool.enable_ride_feature)){
            updateUserData();
        }else {
            Collection<TMansion> mansionList = mansions.getMansionMap().values();

            for (TMansion mansion : mansionList) {
                populateMansionData(mansion);
            }
        }
	}

    /**
     * Needs user to be set, since the log line reads its pass code. It returns without work when
     * the user has no tour map, and otherwise re-reads every ride's database.
     */
    public void updateUserData() {
        FileLog.d(LOG_TAG, "updateUserData for :" + user.getPasscode() + " from database file");
        Collection<TRide> rides = null;
        if (user.getTourMap() != null) {
            rides = user.getTourMap().values();
        }
        if (rides == null) {
            return;
        }

        for (TRide ride : rides) {
            populateRideData(ride);
        }
    }
}
