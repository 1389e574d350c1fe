/*
 * Shows one level of a mansion tour picker as a RecyclerView of cards: the mansions, the languages
 * of one mansion, or the tours in one language. From the tours level it also starts, cancels,
 * deletes and buys tours. Launch arguments choose the level and the ids. initScreen builds
 * tourList and a ContentAdapter, whose card and button clicks call back into the fragment, and the
 * host MansionSelectionActivity handles moving between levels. A download runs in DownloadService
 * with the card's list position and a DownloadResultReceiver; onReceiveResult uses that position
 * to index tourList and passes progress through a DownloadProgressRunnable run on the UI thread.
 * The shared flags mTourDownloading and mSilentFailure link the download to back handling, card
 * button state and failure popups, and an auto download waits on mHandler until card binding has
 * finished.
 */
package com.belritix.smartmansions.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.PopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseHandler;
import com.belritix.smartmansions.service.DownloadResultReceiver;
import com.belritix.smartmansions.service.DownloadService;
import com.belritix.smartmansions.tools.TourState;
import com.belritix.smartmansions.ui.SwipeController;
import com.belritix.smartmansions.ui.SwipeControllerActions;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment used to display the list of items
 */
public class TourSelectionFragment extends Fragment implements DownloadResultReceiver.Receiver,
        SwipeController.TourAvailableCallback, DialogInterface.OnCancelListener, InAppPurchaseCallback {

    /**
     * Tag used for both Log and FileLog output from this fragment and its inner classes.
     */
    public static final String TAG = "TourSelectionView";
    /**
     * Argument keys read in onCreate: FRAGMENT_TYPE holds one of the FRAGMENT_TYPE_* values,
     * MANSION_ID and LANGUAGE_ID the selected ids, and ALL_MANSION_ID a flag that lists the tours
     * of every mansion.
     */
    public static final String FRAGMENT_TYPE = "fragment_type";
    public static final String MANSION_ID = "mansion_id";
    public static final String LANGUAGE_ID = "language_id";
    public static final String ALL_MANSION_ID = "show_all_mansions";
    /**
     * Screen levels. setBackArrowVisibility also compares them with the integer resource
     * mansion_selection_landing_screen, so that resource must use the same numbers.
     */
    public static final int FRAGMENT_TYPE_MANSIONS = 0;
    public static final int FRAGMENT_TYPE_LANGUAGES = 1;
    public static final int FRAGMENT_TYPE_TOURS = 2;
    private RecyclerView recyclerView;
    /**
     * Level being shown. initTourList can change it from the launch value to FRAGMENT_TYPE_TOURS
     * when the mansion has exactly one language.
     */
    private int mFragmentType;
    private String mMansionId;
    private String mLanguageId;
    private boolean mShowAllMansionTours;
    /**
     * Rows behind the adapter. Swipe actions, clicks and download results index it by adapter
     * position, so its order must stay fixed while a download runs. It is null when nothing was
     * loaded.
     */
    private List<TTour> tourList;
    /**
     * Host activity, set in onCreate and again in onViewCreated; several paths cast it to
     * MansionSelectionActivity.
     */
    private Activity mContext;
    private DownloadResultReceiver mReceiver;
    private ContentAdapter mAdapter;
    private SwipeController swipeController = null;
    private DialogFactory mDialogFactory;
    /**
     * Created for each download in startActualFileDownload. updateProgress needs it, so progress
     * and error results need a download started from this fragment.
     */
    private DownloadProgressRunnable mDownloadProgressRunnable;
    /**
     * Card saved while the storage permission request is open, so onRequestPermissionsResult can
     * resume the download for it.
     */
    private TourCardViewHolder mDownloadViewHolder;
    // The mansion of the tour in mDownloadViewHolder, for the download resumed after permission.
    private String mDownloadMansionId;
    private TextView mNavigationHeader;
    private View mHeaderDivider;
    private TextView mNavigationTitle;
    private ImageView mBackArrow;
    /**
     * onCancelPressed sets this to suppress the failure popup for a cancelled download. Each new
     * download sets it back to false.
     */
    private boolean mSilentFailure = false;
    /**
     * True from the start of a download until its finished or error result arrives. While it is
     * true, the back key and back arrow do nothing and every card's download button is disabled.
     */
    private boolean mTourDownloading = false;
    private IconResourceHelper mIconResourceHelper;
    private TMansion mMansion;
    private FeatureConfiguration mFeatures;
    /*
     * Activity initiate callback for In-App purchase to be performed from
     * TourSelectionFragment
     */
    private InAppPurchaseHandler inAppPurchaseHandler;
    // hold handle to reference of private class implementation
    private TourCardViewHolder mAutoDownloadViewHolder;
    // hold handle to reference of helper tour object
    private TTour mAutoDownloadTour;
    // A temporary flag to know whether the fragment is bind to list view completely.
    private boolean onBind = true;
    /**
     * Runs the delayed auto download; onDestroyView removes any pending post.
     */
    private final Handler mHandler = new Handler();

    /**
     * Method creates new instance of TourSelectionFragment
     *
     * @param handler: Instance of InAppPurchaseHandler interface handler
     * @return : Fragment instance for TourSelectionFragment
     */
    public static TourSelectionFragment newInstance(InAppPurchaseHandler handler) {
        // The purchase handler is set on the new instance directly, not passed through the
        // arguments Bundle.
        TourSelectionFragment tourSelection = new TourSelectionFragment();
        tourSelection.setInAppPurchaseHandler(handler);
        return tourSelection;
    }

    /**
     * Method sets instance of InAppPurchaseHandler interface handler
     *
     * @param inAppPurchaseHandler: Instance of InAppPurchaseHandler interface handler
     */
    public void setInAppPurchaseHandler(InAppPurchaseHandler inAppPurchaseHandler) {
        this.inAppPurchaseHandler = inAppPurchaseHandler;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Arguments are optional. Without them the type stays FRAGMENT_TYPE_MANSIONS (0), both ids
        // stay null and the all-mansions flag stays false.
        if (getArguments() != null) {
            mFragmentType = getArguments().getInt(FRAGMENT_TYPE);
            mMansionId = getArguments().getString(MANSION_ID);
            mLanguageId = getArguments().getString(LANGUAGE_ID);
            mShowAllMansionTours = getArguments().getBoolean(ALL_MANSION_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_selection_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TextUtils.isEmpty(mMansionId)) {
            mMansion = ((SmartMansionApplication) mContext.getApplicationContext()).getSmartMansionApp().
                    getMansion(mMansionId);
        } else {
            mMansion = null;
        }
        //This retrieves the selected mansion object from the application layer.
        mContext = getActivity();
        // initTourList reads mMansion, so it must be set before initScreen runs below.
        mMansion = ((SmartMansionApplication) mContext.getApplicationContext()).getSmartMansionApp().
                getMansion(mMansionId);

        recyclerView = view.findViewById(R.id.recycler_view);
        mNavigationHeader = view.findViewById(R.id.screen_navigation_header);
        mHeaderDivider = view.findViewById(R.id.header_divider);
        mNavigationTitle = view.findViewById(R.id.navigation_title);
        mBackArrow = view.findViewById(R.id.back_arrow);
        // Needs mFragmentType from onCreate and mBackArrow from the lookup above, so it runs after
        // both.
        setBackArrowVisibility(view);
        initScreen();
    }

    /**
     * Method initializes the elements associated with this screen along with mansion content
     */
    public void initScreen() {
        // Card icons are looked up by drawable name through this helper when cards bind.
        mIconResourceHelper = new IconResourceHelper(getResources(), mContext.getPackageName());
        mFeatures = new FeatureConfigurationImpl(getResources());

        // tourList must be built first. initTourList may switch mFragmentType to
        // FRAGMENT_TYPE_TOURS, and the header, swipe menu and purchase callback below read the
        // updated type.
        if (mShowAllMansionTours)
            initTourListForAllMansions();
        else
            initTourList();
        // With no rows no adapter is set, so mAdapter and mDialogFactory stay null and the header
        // keeps its layout defaults.
        if (tourList != null && !tourList.isEmpty()) {
            initTourSelectionView(tourList);
        }

        //If this is tour selection screen hookup callback which will get called once inAppPurchase is complete
        if (mFragmentType == FRAGMENT_TYPE_TOURS) {

            ((MansionSelectionActivity) mContext).setInAppPurchaseCallback(this);
        }
    }

    /**
     * Method initialize the elements/attributes associated with this screen depending on the fragment type,
     * like list view for tours, header for screen and button behaviour
     */
    private void initTourSelectionView(List<TTour> tourList) {

        // The adapter keeps its own copy of the type. updateUi later replaces only its list, not
        // its type.
        mAdapter = new ContentAdapter(recyclerView.getContext(), tourList, mFragmentType);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // mDialogFactory is created only here, so showProgress works only after rows have been
        // loaded.
        mDialogFactory = new DialogFactory();
        if (FRAGMENT_TYPE_LANGUAGES == mFragmentType) {
            mNavigationHeader.setText(R.string.language_select_header_text);
            mNavigationHeader.setVisibility(View.VISIBLE);

            // The language level uses the mansion id itself as the screen title.
            mNavigationTitle.setText(mMansionId);
            mNavigationTitle.setVisibility(View.VISIBLE);

        } else if (FRAGMENT_TYPE_TOURS == mFragmentType) {

            if (mShowAllMansionTours) {
                mNavigationHeader.setText(R.string.type_select_header_text);
                mNavigationHeader.setVisibility(View.VISIBLE);
                mHeaderDivider.setVisibility(View.VISIBLE);
                mNavigationTitle.setVisibility(View.GONE);
            } else {
                mNavigationHeader.setText(R.string.type_select_header_text);
                mNavigationHeader.setVisibility(View.VISIBLE);

                // A boolean resource chooses between a title built from the mansion and language
                // ids and one built from the mansion id alone.
                if (getResources().getBoolean(R.bool.enable_full_title_for_tour_screen)) {
                    mNavigationTitle.setText(getResources().getString(R.string.type_select_header_full_title, mMansionId,
                            mLanguageId));
                } else {
                    mNavigationTitle.setText(getResources().getString(R.string.type_select_header_title, mMansionId));
                }
                mNavigationTitle.setVisibility(View.VISIBLE);
            }

            // Add delete option in case of  Tour selection screen
            initSwipeMenuItems();
        }
    }

    /**
     * Populates tour list with the tours of all mansions
     */
    private void initTourListForAllMansions() {
        // Joins each mansion's tours in mansion order. With no mansions, tourList keeps its
        // earlier value, which is null on the first call.
        ArrayList<TMansion> mansionsList = ((SmartMansionApplication) mContext.getApplication()).getSmartMansionApp()
                .getMansionArray();
        if (mansionsList != null && !mansionsList.isEmpty()) {
            tourList = new ArrayList<>();
            for (TMansion mansion : mansionsList) {
                tourList.addAll(mansion.getTourList());
            }
        }
    }

    /**
     * Populates tour list as per language selected for mansion tours
     */
    private void initTourList() {
        // Without a language id, a mansion with exactly one language skips the language level: the
        // type becomes FRAGMENT_TYPE_TOURS and that language is used. Otherwise the rows are the
        // mansion's language entries as TTour rows.
        if (TextUtils.isEmpty(mLanguageId)) {
            List<String> list = mMansion.getTourLanguagesList();
            if (list != null && !list.isEmpty() && list.size() == 1) {
                mFragmentType = FRAGMENT_TYPE_TOURS;
                mLanguageId = list.get(0);
                List<TTour> tours = mMansion.findToursByLanguage(mLanguageId);
                tourList = new ArrayList<>();
                // Filter: a tour with no main tour name is always listed. A tour that names a main
                // tour is listed only while that main tour exists and has no licence. For example,
                // add-on B naming main tour A appears next to A until A is licensed, and then B is
                // hidden.
                for (TTour tour : tours) {
                    String mainTourName = tour.getMainTourName();
                    if (TextUtils.isEmpty(mainTourName))
                        tourList.add(tour);
                    else if (mMansion.getTourByName(mainTourName) != null && !mMansion.getTourByName(mainTourName)
                            .isLicenceAvailable()) {
                        tourList.add(tour);
                    }
                }

            } else {
                tourList = mMansion.getTourLanguageList();
            }
        } else {
            // Same filter as the single-language branch, applied to the language given in the
            // arguments.
            List<TTour> tours = mMansion.findToursByLanguage(mLanguageId);
            tourList = new ArrayList<>();
            for (TTour tour : tours) {
                String mainTourName = tour.getMainTourName();
                if (TextUtils.isEmpty(mainTourName))
                    tourList.add(tour);
                else if (mMansion.getTourByName(mainTourName) != null && !mMansion.getTourByName(mainTourName)
                        .isLicenceAvailable()) {
                    tourList.add(tour);
                }
            }
        }
    }

    /**
     * The back arrow is hidden in two cases: the landing resource is TOURS and this screen is
     * LANGUAGES, or the landing resource is LANGUAGES and this screen is TOURS. In every other
     * case it is shown, and a tap goes back unless a download is running.
     */
    private void setBackArrowVisibility(View view) {
        if (mBackArrow != null) {
            final int landingScreen = getResources().getInteger(R.integer.mansion_selection_landing_screen);
            if (FRAGMENT_TYPE_TOURS == landingScreen && mFragmentType == FRAGMENT_TYPE_LANGUAGES) {
                mBackArrow.setVisibility(View.GONE);
            } else if (FRAGMENT_TYPE_LANGUAGES == landingScreen && mFragmentType == FRAGMENT_TYPE_TOURS) {
                mBackArrow.setVisibility(View.GONE);
            } else {
                mBackArrow.setVisibility(View.VISIBLE);
                mBackArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mTourDownloading)
                            mContext.onBackPressed();
                    }
                });
            }
        }
        if (view != null) {
// This will set focus on Tour selection view and will handle Back key press event on it.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Consuming BACK while a download runs blocks leaving the screen. Other keys,
                    // or BACK with no download, go on to default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && mTourDownloading) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Initializes swipe menu items on view the  for delete option in case of tour selection
     */
    private void initSwipeMenuItems() {
        //Enable swipe menu and set appropriate callback method to delete the item.
        swipeController = new SwipeController(mContext, new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position, TourState tourState) {
                // Only the right-side swipe action is handled. Downloaded tours get a delete
                // prompt, tours in progress get a cancel prompt, and NOT_AVAILABLE tours get
                // nothing.
                if (tourState == TourState.AVAILABLE) {
                    showDeleteConfirmationPopup(position);

                } else if (tourState == TourState.DOWNLOADING) {
                    showCancelConfirmationPopup(position);
                }
            }
        }, this, false);

        // ItemTouchHelper passes swipe gestures to swipeController. The fragment was given to it
        // as the TourAvailableCallback, so each row's state comes from getTourAvailableStatus.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);

        //Draw the swipe elements as user swipes the item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // This decoration lets the swipe controller paint its buttons on every
                // RecyclerView draw pass.
                swipeController.onDraw(c);
            }
        });

    }

    /**
     * Displays a confirmation popUp for deletion of the tour from list.
     *
     * @param position Position of the list item that need to be deleted
     */
    private void showDeleteConfirmationPopup(final int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent because the dialog provides the container through setView.
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.layout_delete_tour_popup, null);

        TextView mTittle = parent.findViewById(R.id.popup_title);
        Button mOkButton = parent.findViewById(R.id.switch_on);
        Button mCancelButton = parent.findViewById(R.id.switch_off);


        // The position is taken when the popup opens, and the OK button deletes the same index, so
        // the list must not be reordered while the popup is showing.
        String tourName = tourList.get(position).getDisplayName();
        if (!TextUtils.isEmpty(tourName)) {
            mTittle.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, tourName));
        } else {
            mTittle.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, ""));
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(parent);
        final Dialog deleteTourAlert = alertDialogBuilder.create();
        // Requested before show(), since window features must be set before the content is added.
        deleteTourAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click Delete Tour");
                // deleteContent redraws only this row, and only if the files were actually
                // removed.
                deleteContent(tourList.get(position), position);
                deleteTourAlert.dismiss();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click cancel delete tour");
                deleteTourAlert.dismiss();
            }
        });
        deleteTourAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true consumes every key while the popup shows; only BACK closes it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    deleteTourAlert.dismiss();
                }
                return true;
            }
        });
        deleteTourAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                deleteTourAlert.dismiss();
            }
        });

        // On API 20 and lower the dialog window gets a transparent background, so only the
        // inflated layout's own background shows.
        if (android.os.Build.VERSION.SDK_INT <= 20) {
            if (deleteTourAlert.getWindow() != null) {
                deleteTourAlert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
            }
        }
        deleteTourAlert.show();
    }

    /**
     * Displays a confirmation popUp for cancellation of the downloading tour.
     *
     * @param position Position of the list item that need to cancel downloading.
     */
    private void showCancelConfirmationPopup(final int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.layout_cancel_download_popup, null);

        Button mOkButton = parent.findViewById(R.id.switch_on);
        Button mCancelButton = parent.findViewById(R.id.switch_off);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setView(parent);
        final Dialog cancelDownloadAlert = alertDialogBuilder.create();
        cancelDownloadAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click OK to cancel download of tour");
                //Once it is cancelled set the downloading as false for the tour.
                if (tourList != null && tourList.get(position) != null) {
                    tourList.get(position).setDownloading(false);
                }
                onCancelPressed();
                cancelDownloadAlert.dismiss();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click cancel to cancel download of tour");
                cancelDownloadAlert.dismiss();
            }
        });
        cancelDownloadAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelDownloadAlert.dismiss();
                }
                return true;
            }
        });
        cancelDownloadAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelDownloadAlert.dismiss();
            }
        });
        if (android.os.Build.VERSION.SDK_INT <= 20) {
            if (cancelDownloadAlert.getWindow() != null) {
                cancelDownloadAlert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)));
            }
        }
        cancelDownloadAlert.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel listener given to the progress dialog through showProgress; it both dismisses and
        // cancels the dialog.
        Log.d(TAG, "TourSelectionViewonCancel called for progress dialog");
        dialog.dismiss();
        dialog.cancel();
    }

    /**
     * Display a popup on the screen when the tour download failed.
     */
    private void showFailurePopup() {
        FileLog.d(TAG, "showFailurePopup ");
        // Guarded because a result can arrive after the fragment is detached, when getResources
        // would throw.
        if (mContext != null && isAdded()) {
            String title = getResources().getString(R.string.popup_download_tour_content_status_text);
            PopupActivity.launchPopup(mContext, title, true, R.string.popup_download_tour_content_message_text,
                    0, R.string.popup_button_ok, PopupActivity.REQUEST_CODE_MESSAGE);
        }
    }

    /**
     * Display progress dialog on the screen.
     */
    private void showProgress(boolean needsToSetCancelable) {
        String title = getResources().getString(R.string.please_wait);
        // needsToSetCancelable goes straight to the dialog factory. The auto download shows a
        // cancelable dialog when it is scheduled and a non-cancelable one when it fires.
        mDialogFactory.showProgressDialog(title, needsToSetCancelable, mContext, TourSelectionFragment.this);
    }

    /**
     * Delete the content corresponding to position from the SD card
     *
     * @param position Position of the item that need to be deleted from SD card
     */
    public void deleteContent(TTour content, int position) {
        // A null tour returns with no change.
        if (content == null) {
            return;
        }
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(mContext.getApplicationContext());
        // Deletes the tour's content path. Only a successful delete rebinds the row, so its card
        // then reflects the missing files.
        boolean bDeleted = assetManagerUtil.deleteFile(content.getContentPath());
        if (mAdapter != null && bDeleted) {
            mAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public TourState getTourAvailableStatus(int position) {
        // Swipe callback. A missing row or a demo tour gives NOT_AVAILABLE; content on disk gives
        // AVAILABLE; otherwise the tour's downloading flag chooses between DOWNLOADING and
        // NOT_AVAILABLE. Content on disk takes priority over the flag.
        if (tourList == null || tourList.isEmpty() || tourList.get(position) == null)
            return TourState.NOT_AVAILABLE;


        TTour tour = tourList.get(position);
        if (tour.isDemoTour()) {
            return TourState.NOT_AVAILABLE;
        }

        boolean available = isContentAvailable(tour.getContentPath());
        if (available)
            return TourState.AVAILABLE;
        else if (tour.isDownloading())
            return TourState.DOWNLOADING;

        return TourState.NOT_AVAILABLE;
    }

    public boolean isContentAvailable(String path) {
        // Builds a new AssetManagerUtil on each call; this runs for every tour card bind and every
        // swipe state check.
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(mContext.getApplicationContext());
        return assetManagerUtil.exists(path);

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Handles the service's running, finished and error codes; any other code is ignored.
        switch (resultCode) {
            case DownloadService.STATUS_RUNNING:
                // download progress update
                int newStatus = 0;
                int newProgressByteSize = 0;
                // Element 0 of the progress array is passed as the current progress and element 1
                // as the total size, both parsed as decimal. A non-empty process string marks the
                // unzip phase.
                String[] downloadedProgressHeader = resultData.getStringArray(DownloadService.EXTRA_BUNDLE_PROGRESS);
                String process = resultData.getString(DownloadService.EXTRA_BUNDLE_PROCESS);
                if (!TextUtils.isEmpty(process) && downloadedProgressHeader != null) {
                    newStatus = Integer.parseInt(downloadedProgressHeader[0]);
                    newProgressByteSize = Integer.parseInt(downloadedProgressHeader[1]);
                    updateProgress(newStatus, newProgressByteSize, process);
                } else if (downloadedProgressHeader != null) {
                    // Download phase: both entries are checked first because Integer.parseInt
                    // throws on null.
                    if (downloadedProgressHeader[0] != null && downloadedProgressHeader[1] != null) {
                        newStatus = Integer.parseInt(downloadedProgressHeader[0]);
                        newProgressByteSize = Integer.parseInt(downloadedProgressHeader[1]);
                        updateProgress(newStatus, newProgressByteSize, null);
                    }
                }
                break;
            case DownloadService.STATUS_FINISHED:
                // download complete
                if (resultData != null) {
                    // Navigation to the downloaded tour happens before the screen-wide flag is
                    // cleared and all cards are rebound.
                    goToDowloadedTour(resultData.getInt(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD));
                    if (mAdapter != null) {
                        mTourDownloading = false;
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case DownloadService.STATUS_ERROR:
                // download failure
                if (!mSilentFailure) {
                    showFailurePopup();
                }
                // Resets the progress text and bar through the runnable before the row's state is
                // cleared.
                updateProgress(0, 0, null);
                if (resultData != null) {
                    handleDownloadFailure(resultData.getInt(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD));
                }


                break;
        }
    }

    /**
     * On download failure update the UI elements such as downloading progress for the tour.
     *
     * @param position Position of the item that for which download failed.
     */
    private void handleDownloadFailure(int position) {
        // Clears both the screen-wide and the per-tour download flags, then rebinds every card so
        // download buttons are enabled again.
        mTourDownloading = false;
        TTour tour = tourList.get(position);
        if (tour != null) {
            tour.setDownloading(false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On successful download
     *
     * @param position Position of the item that was downloaded.
     */
    private void goToDowloadedTour(int position) {
        // Opens the tour only if the host is a MansionSelectionActivity and the content now exists
        // at its path; otherwise the tour's downloading flag is left set.
        TTour tour = tourList.get(position);
        if (mContext != null && MansionSelectionActivity.class.isInstance(mContext)) {
            if (tour != null && isContentAvailable(tour.getContentPath())) {
                tour.setDownloading(false);
                ((MansionSelectionActivity) mContext).goToSelectTours(tour.getMansionId(), tour.getName(),
                        tour.isDemoTour());
            }

        }

    }

    /**
     * Holds the latest progress numbers and applies them to one card's seek bar and label.
     * updateProgress sets the numbers and posts this to the UI thread.
     */
    private class DownloadProgressRunnable implements Runnable {
        /**
         * Last computed percentage, kept between runs when a run has nothing to recompute.
         */
        private long mProgressPercentage;
        private long mTotalSize;
        /**
         * Total size from the last download-phase event, kept so the MB label still has a value
         * during the unzip phase.
         */
        private long totalFileSize;
        private long mCurrentProgress;
        private SeekBar mProgressUpdater;
        private TextView mCurrentProgressUpdate;
        private String mProcessString;


        private DownloadProgressRunnable(SeekBar progressUpdater, TextView currentProgressUpdate) {
            mProgressUpdater = progressUpdater;
            mCurrentProgressUpdate = currentProgressUpdate;
        }

        /**
         * Download maps to 0 to 50 and unzip to 50 to 100, using integer division. For example,
         * 300 of 1200 gives 300*50/1200 = 12 while downloading and 62 while unzipping.
         */
        private long getCurrentProgressPercentage(boolean isDownloadEvent) {
            if (isDownloadEvent) {
                //If it is download process this shall be called.
                mProgressPercentage = ((mCurrentProgress * 50) / mTotalSize);
            } else {
                //If it is unzip process this shall be called.
                mProgressPercentage = ((mCurrentProgress * 50) / mTotalSize) + 50;
            }
            FileLog.d(TAG, "mProgressPercentage :" + mProgressPercentage + " Current Progress :" + mCurrentProgress + " Total Size :"
                    + mTotalSize);
            return mProgressPercentage;
        }

        /**
         * Integer division truncates: 5,242,880 bytes gives 5, and anything under 1 MB gives 0.
         */
        private long getTotalSizeInMB() {
            //Convert the total file size to MB
            return (totalFileSize / (1024 * 1024));

        }

        /**
         * Takes total first and current second, the reverse of updateProgress's argument order.
         */
        private void setParams(long totalSize, long currentProgress, String process) {
            mTotalSize = totalSize;
            mCurrentProgress = currentProgress;
            mProcessString = process;
        }

        @Override
        public void run() {
            if (mProgressUpdater != null) {
                mProgressUpdater.setMax(100);
                mProgressUpdater.setVisibility(View.VISIBLE);
                // Unzip events always recompute the percentage; download events recompute only
                // when a positive total is known, so the 0 and 0 reset leaves the stored
                // percentage and size unchanged.
                if (!TextUtils.isEmpty(mProcessString)) {
                    mProgressPercentage = getCurrentProgressPercentage(false);
                } else if (mTotalSize > 0) {
                    //If total size of the file is received from server update the same.
                    totalFileSize = mTotalSize;
                    mProgressPercentage = getCurrentProgressPercentage(true);
                }

                // The progress string resource takes the percentage and the total in MB as its two
                // format arguments.
                mCurrentProgressUpdate.setText(TourSelectionFragment.this.mContext.getResources().getString(R.string
                                .download_screen_progress_text,
                        mProgressPercentage,
                        getTotalSizeInMB()));

                mProgressUpdater.setProgress((int) mProgressPercentage);
            }
        }
    }

    /**
     * Reorders its arguments into setParams and moves to the UI thread with runOnUiThread, which
     * runs the runnable at once if already on that thread.
     */
    public void updateProgress(int currentProgress, int totalSize, String process) {
        mDownloadProgressRunnable.setParams(totalSize, currentProgress, process);
        mContext.runOnUiThread(mDownloadProgressRunnable);
    }

    /**
     * Card taps navigate only at the mansion and language levels; at the tours level the download
     * button handles actions.
     */
    public void onCardItemSelected(int position) {
        FileLog.d(TAG, "onCardItemSelected :" + position + "mFragmentType " + mFragmentType);
        if (FRAGMENT_TYPE_LANGUAGES == mFragmentType) {
            goToSelectTours(position);
        } else if (mFragmentType == FRAGMENT_TYPE_MANSIONS) {
            goToSelectLanguages(position);
        }

    }

    /**
     * Downloads start only at the tours level, and only after the storage permission check.
     */
    public void onDownloadItemSelected(TourCardViewHolder holder, String mansionId) {
        FileLog.d(TAG, "onDownloadItemSelected :");
        if (FRAGMENT_TYPE_TOURS == mFragmentType) {
            checkPermissionAndStartFileDownload(holder, mansionId);
        }
    }

    private void goToSelectLanguages(int position) {
        ArrayList<TMansion> mansions = ((SmartMansionApplication) mContext.getApplicationContext()).getSmartMansionApp()
                .getMansionArray();
        // The card position is used directly as an index into the application's mansion array.
        if (mansions != null && MansionSelectionActivity.class.isInstance(mContext) && mansions.get(position) != null) {
            ((MansionSelectionActivity) mContext).goToSelectLanguages(mansions.get(position).getMansionId(), false);
        }
    }

    private void goToSelectTours(int position) {

        // Passes the mansion id and the tapped row's language to the activity.
        if (mContext != null && mContext instanceof MansionSelectionActivity) {
            ((MansionSelectionActivity) mContext).goToSelectTour(mMansionId, tourList.get(position).getLanguage(),
                    false);
        }
    }


    /**
     * Execute actual file downlaod operations
     *
     * @param downladViewHolder ViewHolder of the card for which download is initiated
     * @param mansionId
     */
    public void startActualFileDownload(TourCardViewHolder downladViewHolder, String mansionId) {
        /** Starting Download Service */
        int position = downladViewHolder.getAdapterPosition();

        // Nothing happens for a row without a download path. The holder's adapter position at call
        // time is sent to the service, and result bundles bring it back under the same key to find
        // the tour.
        if (tourList.get(position) != null && !TextUtils.isEmpty(tourList.get(position).getDownloadPath())) {
            //Assigned the UI element to access outside the class.
            mDownloadProgressRunnable = new DownloadProgressRunnable(downladViewHolder.downloadProgressBar,
                    downladViewHolder.downloadProgressText);
            // The runnable must exist before this first updateProgress call, which shows the bar
            // at its starting state.
            updateProgress(0, 0, null);
            tourList.get(position).setDownloading(true);
            mTourDownloading = true;
            // Resetting this turns the failure popup back on after an earlier cancel.
            mSilentFailure = false;
            // A full rebind disables every card's download button and switches this card to its
            // progress view.
            mAdapter.notifyDataSetChanged();
            String urlToDownload = tourList.get(position).getDownloadPath();
            // The archive is stored under the content storage path's download folder and extracted
            // into a folder named after the mansion id.
            String rootFile = SmartMansion.getContentStoragePath() + "/download";
            String extractToLocation = SmartMansion.getContentStoragePath() + "/" + mansionId;

            File file = new File(rootFile);
            if (!file.exists()) {
                file.mkdirs();
            }

            /** Creating a New File Object */
            String fileToDownloadFrom = urlToDownload;
            // The file name is the download path's text from its last slash onward; for example, a
            // path ending in /hall.zip is saved as hall.zip in the download folder.
            File downLoadFrom = new File(file.getAbsolutePath() + "/" + fileToDownloadFrom.substring(fileToDownloadFrom.lastIndexOf("/")));
            /** Receiver configuration */
            mReceiver = new DownloadResultReceiver(new Handler());
            mReceiver.setReceiver(this);

            /** Intent for Downloader Service */
            final Intent intent = new Intent(mContext, DownloadService.class);
            intent.putExtra(DownloadService.EXTRA_URL_TO_DOWNLOAD, fileToDownloadFrom);
            intent.putExtra(DownloadService.EXTRA_RECEIVER, mReceiver);
            intent.putExtra(DownloadService.EXTRA_FILE_PATH_DOWNLOAD, downLoadFrom.getAbsolutePath());
            intent.putExtra(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD, position);
            intent.putExtra(DownloadService.EXTRA_FILE_PATH_SAVE, extractToLocation);
            mContext.startService(intent);
        }
    }

    public void checkPermissionAndStartFileDownload(TourCardViewHolder downladViewHolder, String mansionId) {
        // Only WRITE_EXTERNAL_STORAGE is checked.
        ArrayList<String> pendingPermissions = getPendingPermissions();
        if (!pendingPermissions.isEmpty()) {
            //Requesting for permissions that are not allowed.
            String[] requestPermissions = new String[pendingPermissions.size()];
            requestPermissions = pendingPermissions.toArray(requestPermissions);
            // Saved so onRequestPermissionsResult can resume the same card and mansion.
            mDownloadViewHolder = downladViewHolder;
            mDownloadMansionId = mansionId;
            // Request code 105 is matched in onRequestPermissionsResult.
            requestPermissions(requestPermissions, 105);
        } else {
            startActualFileDownload(downladViewHolder, mansionId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 105: {//File System Permission
                // On denial a toast is shown and no download starts; the saved holder is left in
                // place.
                if (isAllPermissionsGranted(grantResults)) {
                    // Resumes with the tour's own mansion id, as the direct path passes it.
                    startActualFileDownload(mDownloadViewHolder, mDownloadMansionId);

                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.permission_denial_message),
                            Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Check whether the requested permissions are granted by the system or not.
     *
     * @param grantResults refers the permission values that are allowed by the user.
     * @return boolean status
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        // The loop overwrites the flag for each entry, so the result is the check for the last
        // entry; an empty array gives false.
        boolean isAllGranted = false;
        for (int grantResult : grantResults) {
            isAllGranted = (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        return isAllGranted;
    }


    /**
     * Builds the list of storage permissions not yet granted; an empty list means the download can
     * start at once.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> pendingPermissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            pendingPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return pendingPermissionList;
    }

    public void onCancelPressed() {
        // Set first, so a failure result after the cancel shows no popup.
        mSilentFailure = true;
        // Broadcast with DownloadService.StopReceiver's action. mTourDownloading is not touched
        // here; it is cleared only when the service's result arrives.
        Intent intent = new Intent();
        intent.setAction(DownloadService.StopReceiver.ACTION_STOP);
        mContext.sendBroadcast(intent);

    }

    /**
     * Binds tour rows to cards and shares the fragment's mIconResourceHelper, mTourDownloading,
     * mFragmentType, onBind and auto-download fields.
     */
    public class ContentAdapter extends RecyclerView.Adapter<TourCardViewHolder> {
        List<TTour> list;
        /**
         * The RecyclerView's context, which hides the fragment's field of the same name; the
         * download button's click casts this one to MansionSelectionActivity.
         */
        private Context mContext;
        private int fragmentType;

        private ContentAdapter(Context context, List<TTour> list, int fragmentType) {
            mContext = context;
            this.list = list;
            this.fragmentType = fragmentType;
        }

        /**
         * Called by updateUi after a purchase; the caller triggers the rebind.
         */
        private void updateTourList(List<TTour> tourList) {
            list = tourList;
        }

        public List<TTour> getData() {
            return list;
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public void onBindViewHolder(final TourCardViewHolder holder, int position) {
            // Cleared when a bind starts and set again at the end of the tours branch, so
            // mStartAutoDownload waits while a tours-level bind is running.
            onBind = false;

            // Uses the holder's adapter position instead of the position argument.
            int pos = holder.getAdapterPosition();
            TTour currentTour = null;
            if (list != null && !list.isEmpty()) {
                currentTour = list.get(pos);
            }
            if (currentTour == null) {
                return;
            }

            if (!TextUtils.isEmpty(currentTour.getDisplayName())) {
                holder.title.setText(currentTour.getDisplayName());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // fragmentType is the adapter's copy from construction, while the tours block below
            // reads the fragment's mFragmentType.
            if (FRAGMENT_TYPE_LANGUAGES == fragmentType) {
                holder.image.setImageResource(mIconResourceHelper.getDrawableIdentifier(
                        currentTour.getLanguageIconName()));
                holder.languageImage.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(currentTour.getLanguageDescription())) {
                    holder.description.setText(currentTour.getLanguageDescription());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
            } else if (FRAGMENT_TYPE_TOURS == fragmentType) {
                holder.image.setImageResource(mIconResourceHelper.getDrawableIdentifier(
                        currentTour.getIcon()));
                if (!TextUtils.isEmpty(currentTour.getIntroduction())) {
                    holder.description.setText(currentTour.getIntroduction());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }
            }
            // Rows that are downloading get no new click listener.
            if (!currentTour.isDownloading()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardItemSelected(holder.getAdapterPosition());
                    }
                });
            }
            // Download button icon: unlicensed tours show the fee icon and act as a purchase
            // button; licensed tours show select when content exists and download otherwise, using
            // the disabled versions while any download runs.
            if (FRAGMENT_TYPE_TOURS == mFragmentType) {
                if (currentTour.isLicenceAvailable()) {
                    if (isContentAvailable(currentTour.getContentPath())) {
                        if (mTourDownloading) {
                            holder.download.setBackgroundResource(R.drawable.icon_select_disabled);
                        } else {
                            holder.download.setBackgroundResource(R.drawable.icon_select);
                        }
                        holder.download.setContentDescription(getResources().getString(R.string.downloaded_button_text));
                    } else {
                        if (mTourDownloading) {
                            holder.download.setBackgroundResource(R.drawable.icon_download_disabled);
                        } else {
                            holder.download.setBackgroundResource(R.drawable.icon_download);
                        }
                        holder.download.setContentDescription(getResources().getString(R.string.download_button_text));
                    }
                } else {
                    int iconId = mIconResourceHelper.getDrawableIdentifier(currentTour.getLicenseFeesIcon());
                    holder.download.setBackgroundResource(iconId);
                    holder.download.setContentDescription(getResources().getString(R.string.purchase_button_text));
                }

                boolean isDownloadEnabled = false;
                // True only while no download is running. It enables the
                // download button, so every card's button is disabled during any download.
                isDownloadEnabled = (!mTourDownloading) ? true : false;

// check if tour will auto download
                if (currentTour.isAutoDownloadNow()) {
                    // show progress dialog while the auto download is being started
                    showProgress(true);
                    // Only one pending auto download is remembered. A later bind of another
                    // auto-download tour replaces these fields and posts another run.
                    mAutoDownloadViewHolder = holder;
                    mAutoDownloadTour = currentTour;
                    // start "auto downloading" after timeout
                    mHandler.postDelayed(mStartAutoDownload, 1000);
                }


                // add event to download button
                final TTour clickTour = currentTour;
                // The per-tour flag decides whether the button or the progress layout shows, while
                // the button's enabled state depends on the screen-wide flag.
                if (currentTour.isDownloading()) {
                    holder.download.setVisibility(View.GONE);
                    holder.download.setEnabled(isDownloadEnabled);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setEnabled(isDownloadEnabled);
                    holder.downloadProgress.setVisibility(View.GONE);
                }

                // The action is chosen from the content description set above, so the downloaded,
                // purchase and download strings must stay different from one another.
                holder.download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //if text on button is Downloaded directly go to selection page
                        if (TextUtils.equals(getResources().getString(R.string.downloaded_button_text),
                                holder.download.getContentDescription())) {
                            ((MansionSelectionActivity) mContext).goToSelectTours(clickTour.getMansionId(),
                                    clickTour.getName(), clickTour.isDemoTour());
                            //if text on button is Purchase directly go to purchase page
                        } else if (TextUtils.equals(getResources().getString(R.string.purchase_button_text),
                                holder.download.getContentDescription())) {
                            // The purchase uses the fragment's mMansionId rather than the tour's
                            // own mansion id, and reports back through onPurchaseFinished.
                            inAppPurchaseHandler.buyTour(mMansionId, clickTour.getName(), TourSelectionFragment.this);
                        } else {
                            onDownloadItemSelected(holder, clickTour.getMansionId());
                        }
                    }
                });
                // Reached only in the tours branch; other levels leave onBind false after binding.
                onBind = true;
            }
        }


        @Override
        public TourCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TourCardViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup, fragmentType);
        }
    }

    /**
     * Looks up every card widget once; which ones start visible depends on the level.
     */
    private class TourCardViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView description;
        private Button download;
        private ImageView image;
        private ImageView languageImage;
        private SeekBar downloadProgressBar;
        private TextView downloadProgressText;
        private LinearLayout downloadProgress;

        private TourCardViewHolder(LayoutInflater inflater, ViewGroup viewGroup, int fragmentType) {
            super(inflater.inflate(R.layout.card_items, viewGroup, false));
            title = itemView.findViewById(R.id.card_title);
            TypefaceUtils.setTypeFace(title, Typeface.NORMAL);
            description = itemView.findViewById(R.id.card_description);
            TypefaceUtils.setTypeFace(description, Typeface.NORMAL);
            image = itemView.findViewById(R.id.card_image);
            languageImage = itemView.findViewById(R.id.card_language_image);
            download = itemView.findViewById(R.id.item_download_button);
            TypefaceUtils.setTypeFace(download, Typeface.NORMAL);
            downloadProgress = itemView.findViewById(R.id.item_downloading_progress);
            downloadProgressBar = itemView.findViewById(R.id.download_progress_bar);
            if (downloadProgressBar != null) {
                // Consuming every touch makes the seek bar display-only.
                downloadProgressBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            downloadProgressText = itemView.findViewById(R.id.progress_bar_progress_text);
            TypefaceUtils.setTypeFace(downloadProgressText, Typeface.NORMAL);
            // Only the level's own widgets are made visible here; the layout defaults decide the
            // rest.
            if (fragmentType == FRAGMENT_TYPE_MANSIONS) {
                title.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            } else if (FRAGMENT_TYPE_LANGUAGES == fragmentType) {
                languageImage.setVisibility(View.VISIBLE);
            } else if (FRAGMENT_TYPE_TOURS == fragmentType) {
                download.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The auto download waits on this view's cards; a new view binds and posts it again.
        mHandler.removeCallbacks(mStartAutoDownload);
    }

    /**
     * Registered in initScreen through setInAppPurchaseCallback and also passed to buyTour.
     */
    @Override
    public void onPurchaseFinished() {
        //if purchase successful show in the UI
        updateUi();
    }

    /**
     * Rebuilds tourList with initTourList, so a newly licensed main tour hides its add-ons and
     * shows the select or download icon, then gives the new list to the adapter and rebinds.
     */
    private void updateUi() {
        FileLog.d(TAG, " update UI");
        //Refresh the UI to show all the updated Data models
        initTourList();
        if (recyclerView != null  && recyclerView.getAdapter() != null) {
            TourSelectionFragment.ContentAdapter adapter = (TourSelectionFragment.ContentAdapter)recyclerView.getAdapter();
            adapter.updateTourList(tourList);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A helper runnable that starts the auto download once the fragment is bound to the list view completely.
     */
    private final Runnable mStartAutoDownload = new Runnable() {
        @Override
        public void run() {

            FileLog.d(TAG, " mStartAutoDownload.run()");

            // Retries every 500 ms until no tours-level bind is running, then shows the progress
            // dialog again as non-cancelable and starts the download for the remembered card.
            if (onBind) {

                showProgress(false);

                // start downloading of requested tour
                onDownloadItemSelected(mAutoDownloadViewHolder, mAutoDownloadTour.getMansionId());

                // Set after the download call; clearing the auto-download flag stops later binds
                // from scheduling this tour again.
                mAutoDownloadTour.setDownloading(true);
                mAutoDownloadTour.setAutoDownloadNow(false);


            } else {
                // binding not finished yet, try again later
                TourSelectionFragment.this.mHandler.postDelayed(TourSelectionFragment.this.mStartAutoDownload, 500);
            }
        }
    };
}
