/*
 * Shows the signed-in user's tours as swipeable cards: each card either opens a downloaded tour in
 * TourActivity or downloads its content, and a swipe deletes downloaded files. onCreate injects
 * dependencies, builds the sliding menu, shows a progress dialog and after two seconds posts
 * fetchTours, which posts initializeTours to start InitializeTourScreenTask. That task runs
 * loadTours off the main thread, taking tours from the current user or the database and keeping
 * only unexpired ones in userTourList; onTaskSuccess then builds the list, retries or logs out. A
 * card tap may pass through the registration screen (request 9999) before executeAction. A
 * download first asks for storage permission (request 105) and then opens
 * FileDownloadDialogFragment, whose callbacks redraw the cards.
 */
package com.zalnenor.android.ui.tour.selection.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.BaseActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.ride.TRide;
import com.belritix.smartmansions.data.ride.TUser;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.tools.TourState;
import com.belritix.smartmansions.ui.SwipeController;
import com.belritix.smartmansions.ui.SwipeControllerActions;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.zalnenor.android.database.tour.Tour;
import com.zalnenor.android.ui.selection.download.DownloadFileCallback;
import com.zalnenor.android.ui.selection.download.FileDownloadDialogFragment;
import com.zalnenor.android.ui.tour.selection.model.TourModel;
import com.zalnenor.android.ui.tour.selection.model.UserModel;
import com.priretra.smartmansions.registration.api.RegistrationApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Activity to display the Tours available for a user for selection
 */

public class TourSelectionActivity extends BaseActivity implements DialogInterface.OnCancelListener, SimpleGuiCallback, SwipeController.TourAvailableCallback, DownloadFileCallback {
    private static final String LOG_TAG = TourSelectionActivity.class.getName();

    /**
     * Card whose action button was tapped last; onActivityResult replays executeAction on it after
     * the registration screen returns.
     */
    private TourSelectionCardViewHolder tourSelectionCardViewHolder;
    /**
     * Tours that passed the expiry check in validateAndAddTours. The same list object is handed to
     * ContentAdapter, so a card's adapter position indexes straight into this list.
     */
    private List<TRide> userTourList;
    private TextView selectTourTitle;
    private TUser user;
    private RecyclerView recyclerView;
    private TourModel tourModel;
    private InitializeTourScreenTask mInitTask;
    private MainMenuFragment mainMenuFragment;
    private ContentAdapter mAdapter;
    /**
     * When true, onBindViewHolder disables the action button on every card; both download
     * callbacks reset it to false.
     */
    private boolean mTourDownloading = false;
    /**
     * Holds whichever tour the adapter bound most recently.
     */
    private TRide currentTour;
    /**
     * Card whose download is waiting on permission or running; the permission and download
     * callbacks read its adapter position to find the tour.
     */
    private TourSelectionCardViewHolder mDownloadViewHolder;
    /**
     * validateAndAddTours overwrites this for each tour, so it ends holding the result for the
     * last tour checked; onTaskSuccess uses it to choose logout over retry when no tours remain.
     */
    private boolean isPasswordValidationFailed;
    /**
     * Created while the activity is built on the main thread, so posted runnables run on the UI
     * thread; onDestroy clears every pending message.
     */
    private final Handler handler = new Handler();

    private SwipeController swipeController = null;

    /**
     * Counts reloads started by onTaskSuccess after an empty result. With a cap of 3 there are at
     * most four loads in total: the first one plus three retries.
     */
    private int retryCount = 0;
    private static final int MAX_RETRY_COUNT = 3;


    /**
     * This field and the two injected fields below are filled by the application component in
     * onCreate, before super.onCreate runs.
     */
    @Inject
    protected DialogFactory dialogFactory;

    @Inject
    protected RegistrationApi registrationApi;

    @Inject
    protected AssetManagerUtil assetManagerUtil;


    /**
     * Each run starts a fresh background load and replaces mInitTask, so onCancel and onDestroy
     * cancel only the newest task.
     */
    private final Runnable initializeTours = new Runnable() {
        @Override
        public void run() {
            FileLog.d(LOG_TAG, "initializeTours called");
            mInitTask = new InitializeTourScreenTask(TourSelectionActivity.this);
            mInitTask.execute();

        }
    };


    /**
     * Posts the load instead of running it, so the task starts on a later pass of the main loop
     * after the delayed post in onCreate fires.
     */
    private final Runnable fetchTours = new Runnable() {
        @Override
        public void run() {
            handler.post(initializeTours);

        }
    };

    /**
     * The controller asks this activity for each row's state through getTourAvailableStatus; a tap
     * on the right-side action opens the delete popup only when the row's content is AVAILABLE.
     */
    private void initSwipeMenuItems() {
        swipeController = new SwipeController(this, new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position, TourState state) {
                if (state == TourState.AVAILABLE) {
                    showDeleteConfirmationPopup(position); //handle the delete icon click here
                }
            }
        }, this, true);

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);

        // Forwards each RecyclerView draw pass to the controller so it can paint its swipe buttons
        // over the rows.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
    }

    /*
     *  Delete the tour content from the storage
     * */
    public void deleteContent(TRide tour, int position) {
        // A null tour leaves storage and the list untouched.
        if (tour == null) {
            return;
        }

        // The row is redrawn only when deletion reports success; the rebind then finds no content
        // and shows the download icon.
        boolean result = assetManagerUtil.deleteFile(tour.getContentPath());

        if (mAdapter != null && result) {
            mAdapter.notifyItemChanged(position);

        }
    }


    @Override
    public TourState getTourAvailableStatus(int position) {
        // Files on disk win over the downloading flag: a tour whose content exists reports
        // AVAILABLE even while isDownloading is true. A null list, an empty list or a null entry
        // yields NOT_AVAILABLE.
        TourState tourState = TourState.NOT_AVAILABLE;
        if (userTourList != null && !userTourList.isEmpty() && userTourList.get(position) != null) {
            TRide tour = userTourList.get(position);
            if (isContentAvailable(tour.getContentPath())) {
                tourState = TourState.AVAILABLE;
            } else if (tour.isDownloading()) {
                tourState = TourState.DOWNLOADING;
            } else {
                tourState = TourState.NOT_AVAILABLE;
            }
        }
        return tourState;
    }

    /**
     * Remembers the card first, because the permission answer arrives later in
     * onRequestPermissionsResult under request code 105; with nothing to request, the download
     * dialog opens at once.
     */
    public void checkPermissionAndStartFileDownload(final TourSelectionCardViewHolder downloadHandler) {
        mDownloadViewHolder = downloadHandler;
        ArrayList<String> pendingPermissions = getPendingPermissions();
        if (!pendingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    pendingPermissions.toArray(new String[pendingPermissions.size()]),
                    105);
        } else {
            showDownloadTourMessage(downloadHandler);
        }

    }

    /**
     * Returns a list with only WRITE_EXTERNAL_STORAGE when that permission is missing, otherwise
     * an empty list.
     */
    private ArrayList<String> getPendingPermissions() {
        ArrayList<String> pendingPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return pendingPermissions;
    }

    private void showDownloadTourMessage(TourSelectionCardViewHolder downloadHandler) {
        // The card's adapter position picks the tour from userTourList. A null tour or one with no
        // download path opens no dialog.
        int position = downloadHandler.getAdapterPosition();
        if (userTourList.get(position) == null || TextUtils.isEmpty(userTourList.get(position).getDownloadPath())) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        String fragmentTag = "fragment_download_message";
        // Any earlier dialog under the same tag is removed first, so only one download dialog is
        // shown at a time.
        Fragment dialogFragment = fm.findFragmentByTag(fragmentTag);

        if (dialogFragment != null) {
            // DialogFragment with this tag already exists
            fm.beginTransaction().remove(dialogFragment).commit();

        }

        // Show DialogFragment
        FileDownloadDialogFragment downloadMessageDialogFragment = createDownloadProgressFragment(userTourList.get(position));
        downloadMessageDialogFragment.show(fm, fragmentTag);
    }

    /**
     * The download URL travels in the fragment arguments under the key download_url; this activity
     * is the DownloadFileCallback that gets onDownloadComplete or onDownloadFailure.
     */
    private FileDownloadDialogFragment createDownloadProgressFragment(TRide tour) {
        FileDownloadDialogFragment downloadMessageDialogFragment =
                FileDownloadDialogFragment.newInstance(this);
        Bundle args = new Bundle();
        args.putString("download_url", tour.getDownloadPath());
        downloadMessageDialogFragment.setArguments(args);
        return downloadMessageDialogFragment;
    }

    /**
     * The flag is overwritten on each pass, so the result is the value for the last entry; an
     * empty array, which Android delivers when a request is interrupted, returns false.
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        boolean isAllPermissionsGranted = false;
        for (int grantResult : grantResults) {
            isAllPermissionsGranted = grantResult == PackageManager.PERMISSION_GRANTED;
        }
        return isAllPermissionsGranted;
    }

    /**
     * Clears stored users, stored tours when tourModel exists, and the whole content folder, then
     * starts the auth screen.
     */
    private void doLogout() {
        FileLog.d(LOG_TAG, "do logout");
        UserModel userModel = new UserModel(getApplication());
        userModel.deleteUsers();
        if (tourModel != null) {
            tourModel.deleteAllTours();
        }
        assetManagerUtil.deleteFile(SmartMansion.getContentStoragePath());
        goToAuthScreen();
        // finishAffinity exists on Activity from API 16; older systems go through the compat
        // helper. Either way this activity and the ones below it in the task are closed, so back
        // cannot return here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            ActivityCompat.finishAffinity(this);
        }
    }

    private void goToAuthScreen() {
        FileLog.d(LOG_TAG, "goToAuthScreen ");
        Intent intent = new Intent(TourSelectionActivity.this, AuthActivity.class);
        startActivity(intent);
    }

    /**
     * Displays Tours available for the logged in user
     *
     * @param tourList tours available for the user
     */
    private void initTourSelectionView(List<TRide> tourList) {
        // The adapter keeps the list it is given; from onTaskSuccess that is userTourList itself,
        // so adapter positions and list indexes match.
        mAdapter = new ContentAdapter(tourList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        initSwipeMenuItems();
    }

    /**
     * Opens the downloaded tour at the given position
     *
     * @param position card position in the recyclerview
     */
    private void goToDownloadedTour(int position) {
        // Opens the tour only if its files now exist; the downloading flag is cleared first so the
        // row shows its button again on the next bind.
        TRide tour = userTourList.get(position);
        if (tour != null && isContentAvailable(tour.getContentPath())) {
            tour.setDownloading(false);
            goToSelectTours(tour.getName());
        }
    }

    private void goToTour(String name, boolean autoPlayAudio) {
        Intent intent = new Intent(this, TourActivity.class);
        intent.putExtra("extra_mansion_tour_name", name);
        intent.putExtra("extra_autoplay_audio", autoPlayAudio);
        startActivity(intent);
    }

    /**
     * Opens the tour with the given name
     *
     * @param name tour name
     */
    public void goToSelectTours(String name) {
        // The autoplay choice comes from mFeatureConfiguration, a field inherited from the base
        // activity.
        goToTour(name, mFeatureConfiguration.isAutoPlayAudioEnabled());
    }


    /*
     * Update Username
     */
    private void updateUserDetails() {
        // Falls back to the application's current user when none was found in onCreate; without a
        // user or title view it only logs.
        if (user == null && getApplication() instanceof SmartMansionApplication) {
            user = (((SmartMansionApplication) getApplication()).getCurrentUser());
        }
        if (user == null || selectTourTitle == null) {
            FileLog.d(LOG_TAG, "updateUserDetails failed as username or selectTourTitle is null");
            return;
        }
        String userName = user.getUserName();
        selectTourTitle.setText(userName);
    }

    /*
    * Checks whether the tour content exists in the storage
    *
    * */
    public boolean isContentAvailable(String contentPath) {

        return this.assetManagerUtil.exists(contentPath);
    }

    private boolean validateAndAddTours(List<TRide> tourList) {
        // A new list is built on each call, so a retry replaces earlier results instead of
        // appending. Each expired or undated tour has its downloaded content deleted.
        userTourList = new ArrayList<>(tourList.size());
        for (TRide tour : tourList) {
            FileLog.d(LOG_TAG, "Tour Details : " + tour);
            if (isPasswordValid(tour.getExpiryDate())) {
                isPasswordValidationFailed = false;
                userTourList.add(tour);
            } else {
                isPasswordValidationFailed = true;
                assetManagerUtil.deleteFile(tour.getContentPath());
            }
        }

        // Only a non-empty result is pushed into the app's user data, so an empty load leaves the
        // earlier tour map unchanged. The method returns true in every case.
        if (getApplication() instanceof SmartMansionApplication
                && ((SmartMansionApplication) getApplication()).getSmartMansionApp() != null) {
            if (!userTourList.isEmpty()) {
                ((SmartMansionApplication) getApplication()).getSmartMansionApp().getUser().setTourMap(userTourList);
                ((SmartMansionApplication) getApplication()).getSmartMansionApp().updateMansionData();
            }

        }
        return true;
    }

    private boolean isPasswordValid(String expiryDate) {
        // A tour is valid only when its expiry date is strictly after the app's current date. An
        // expiry that compares equal counts as expired, and so does an empty or unparsable date.
        if (!TextUtils.isEmpty(expiryDate)) {
            Date currentDate = ((SmartMansionApplication) getApplication()).getCurrentDate();
            // The date is parsed as yyyy-MM-dd at midnight of that day; the fixed locale keeps
            // parsing the same on every device.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date expireD;
            try {
                expireD = sdf.parse(expiryDate);

                if (expireD != null) {
                    FileLog.d(LOG_TAG, "Expiry Date for current password is " + expireD.toString());
                    FileLog.d(LOG_TAG, "Current Date is " + currentDate.toString());
                    FileLog.d(LOG_TAG, "Current Date is validation return " + expireD.compareTo(currentDate));
                    return (expireD.compareTo(currentDate) > 0);
                }
            } catch (ParseException pe) {
                FileLog.d(LOG_TAG, "ParseException while parsing expiry date" + pe);
                return false;
            }
        } else {
            FileLog.d(LOG_TAG, "Expiry Date is null from the api, validate against password to get tour download path");
        }
        return false;

    }

    private List<TRide> loadTourFromDatabase() {
        FileLog.d(LOG_TAG, "loadTourFromDatabase");
        List<TRide> modelTours = null;
        List<Tour> tours = tourModel != null ? tourModel.getTours() : null;
        // A null result from tourModel, or no tourModel, yields null, while an empty result yields
        // an empty list.
        // loadTours treats these two cases differently.
        if (tours != null) {
            // Each stored Tour row becomes a TRide built from its name, link and start page, with
            // the expiry date copied over.
            modelTours = new ArrayList<>(tours.size());
            for (Tour tour : tours) {
                FileLog.d(LOG_TAG, "Tour Details : " + tour);
                TRide model = new TRide(tour.getTourName(), tour.getTourLink(), tour.getAppStartPage());
                model.setExpiryDate(tour.getTourExpiryDate());
                modelTours.add(model);
            }
        } else {
            FileLog.d(LOG_TAG, "Tour Details are null");
        }

        return modelTours;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog aborts the running load and closes the screen;
        // showProgress registers this activity as the dialog's cancel listener.
        FileLog.d(LOG_TAG, "onCancel called for progress dialog");
        dialog.dismiss();
        dialog.cancel();

        if (mInitTask != null && !mInitTask.isCancelled()) {
            mInitTask.cancel(true);
        }

        TourSelectionActivity.this.finish();

    }

    /*
     * Load all the tours for the logged in user
     * */
    private boolean loadTours() {
        // Runs on the task's worker thread and needs user to be non-null. Tours already held by
        // the user object are used first; the database is read only when those are null or empty.
        List<TRide> tourList = user.getTourList();

        if (tourList == null || tourList.isEmpty()) {
            FileLog.d(LOG_TAG, "tours null when loaded in application class");
            tourList = loadTourFromDatabase();
        }
        // A null list skips validation and returns false, leaving userTourList as the previous
        // load left it.
        return (tourList != null) ? validateAndAddTours(tourList) : false;
    }

    @Override
    public void onTaskFailure() {
        FileLog.d(LOG_TAG, "onTaskFailure");
    }

    @Override
    public void onTaskSuccess() {
        FileLog.d(LOG_TAG, "onTaskSuccess() called");
        // Runs on the main thread after each load. With no tours, a failed expiry check on the
        // last tour leads to logout, and otherwise another load is posted. With MAX_RETRY_COUNT at
        // 3, the fourth empty load only logs and the progress dialog stays up.
        if (userTourList == null || userTourList.isEmpty()) {
            FileLog.d(LOG_TAG, "No tours available, do retry if applicable");

            if (isPasswordValidationFailed) {
                FileLog.d(LOG_TAG, "No valid tours available, do logout");
                Toast.makeText(this, getResources().getText(R.string.tour_validation_result_failure), Toast.LENGTH_SHORT).show();
                doLogout();
            } else if (retryCount < MAX_RETRY_COUNT) {
                retryCount++;
                handler.post(initializeTours);
            } else {
                FileLog.d(LOG_TAG, "No valid tours available, we failed to fetch tour from the database");
            }

        } else {
            FileLog.d(LOG_TAG, "onTaskSuccess() called with tours");
            initTourSelectionView(userTourList);
            updateUserDetails();
            // The progress dialog is hidden only on this branch, once the cards are built.
            showProgress(false, R.string.message_password_expiry_validation_in_progress);
        }
    }

    /**
     * Binds each TRide in the given list to a card and routes button taps to
     * onTourActionButtonClicked.
     */
    public class ContentAdapter extends RecyclerView.Adapter<TourSelectionCardViewHolder> {
        List<TRide> tourList;

        private ContentAdapter(List<TRide> tourList) {
            this.tourList = tourList;
        }

        public List<TRide> getData() {
            return tourList;
        }

        @Override
        public int getItemCount() {
            return (tourList == null) ? 0 : tourList.size();
        }

        @Override
        public void onBindViewHolder(final TourSelectionCardViewHolder holder, int position) {
            // The card's state comes from storage on every bind. Existing content gets the start
            // icon and the downloaded description, anything else the download icon. executeAction
            // later compares that description to choose between opening and downloading.
            TRide tour = null;
            if (tourList == null || tourList.isEmpty()) {
                return;
            } else {
                tour = tourList.get(position);
            }

            if (tour == null) {
                return;
            }

            currentTour = tour;

            String tourName = currentTour.getName();
            if (!TextUtils.isEmpty(tourName)) {

                holder.cardTitle.setText(currentTour.getName());
                holder.cardTitle.setVisibility(View.VISIBLE);

            } else {
                holder.cardTitle.setVisibility(View.GONE);
            }

            if (isContentAvailable(currentTour.getContentPath())) {
                if (mTourDownloading) {
                    holder.download.setBackgroundResource(R.drawable.icon_start_tour);
                } else {
                    holder.download.setBackgroundResource(R.drawable.icon_start_tour);
                }
                holder.download.setContentDescription(getResources().getString(R.string.downloaded_button_text));

            } else {

                if (mTourDownloading) {
                    holder.download.setBackgroundResource(R.drawable.icon_download_tour);
                } else {
                    holder.download.setBackgroundResource(R.drawable.icon_download_tour);
                }
                holder.download.setContentDescription(getResources().getString(R.string.download_button_text));
            }

            boolean isEnable = !mTourDownloading;
            // A tour marked as downloading hides its own button, while the flag captured just
            // above disables the buttons on all cards.
            if (currentTour.isDownloading()) {
                holder.download.setVisibility(View.GONE);
            } else {
                holder.download.setVisibility(View.VISIBLE);
            }
            holder.download.setEnabled(isEnable);

            // The holder is stored so onActivityResult can replay the action if the registration
            // screen interrupts the tap.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tourSelectionCardViewHolder = holder;
                    onTourActionButtonClicked(holder);
                }
            });
        }

        @Override
        public TourSelectionCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new TourSelectionCardViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);
        }
    }

    /**
     * When registration feature 2 is enabled and the API says its screen should show, the tap
     * opens that screen with request code 9999 and resumes in onActivityResult instead of acting
     * now.
     */
    private void onTourActionButtonClicked(TourSelectionCardViewHolder holder) {
        if (registrationApi.isRegistrationFeatureEnabled(2)) {
            if (registrationApi.shouldDisplayRegistrationScreen()) {
                registrationApi.displayRegistrationScreen(this, 9999);
                return;
            }
        }

        executeAction(holder);
    }

    /**
     * The choice rests on the button's content description from the last bind, not on a fresh
     * storage check; the card title text serves as the tour name.
     */
    private void executeAction(TourSelectionCardViewHolder holder) {
        String downloadedText = getResources().getString(R.string.downloaded_button_text);
        if (TextUtils.equals(downloadedText, holder.download.getContentDescription())) {
            String mansionTourName = holder.cardTitle.getText().toString();
            Log.d(LOG_TAG, "executeAction calling goToSelectTours for tourName=" + mansionTourName);
            goToSelectTours(mansionTourName);
        } else {
            onDownloadItemSelected(holder);
        }
    }


    public void onDownloadItemSelected(TourSelectionCardViewHolder cardHolder) {
        FileLog.d(LOG_TAG, "onDownloadItemSelected :");
        checkPermissionAndStartFileDownload(cardHolder);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 105) {
            if (isAllPermissionsGranted(grantResults)) {
                showDownloadTourMessage(mDownloadViewHolder);
            } else {
                Toast.makeText(this, getResources().getString(R.string.permission_denial_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Inflates one card and applies the typeface to its title and button; the card image is only
     * made visible and is not kept.
     */
    private static class TourSelectionCardViewHolder extends RecyclerView.ViewHolder {
        private final TextView cardTitle;
        private final Button download;

        private TourSelectionCardViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.tour_selection_card_item, parent, false));

            cardTitle = (TextView) itemView.findViewById(R.id.card_title);
            TypefaceUtils.setTypeFace(cardTitle, Typeface.NORMAL);
            ImageView cardImage = (ImageView) itemView.findViewById(R.id.card_image);

            download = (Button) itemView.findViewById(R.id.item_download_button);
            TypefaceUtils.setTypeFace(download, Typeface.NORMAL);

            download.setVisibility(View.VISIBLE);
            cardTitle.setVisibility(View.VISIBLE);
            cardImage.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Displays delete confirmation popup
     *
     * @param position tour selected for delete
     */

    private void showDeleteConfirmationPopup(final int position) {

        // Inflated without a parent because the dialog supplies its own window.
        final ViewGroup container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_delete_tour_popup, null);
        TextView title = (TextView) container.findViewById(R.id.popup_title);
        Button switchOn = (Button) container.findViewById(R.id.switch_on);
        Button switchOff = (Button) container.findViewById(R.id.switch_off);

        //set delete confirmation
        String tourName = userTourList.get(position).getName();
        // An empty or null name still fills the format argument, with an empty string.
        String tittleText = !TextUtils.isEmpty(tourName) ? getResources().getString(R.string.popup_delete_tour_tittle_text, tourName) :
                getResources().getString(R.string.popup_delete_tour_tittle_text, "");
        title.setText(tittleText);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setView(container);
        final Dialog dialog = builderSingle.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Deletion uses the position captured when the popup opened.
        switchOn.setOnClickListener(view -> {
            FileLog.d(LOG_TAG, "On Click Delete Tour");
            deleteContent(userTourList.get(position), position);
            dialog.dismiss();
        });
        switchOff.setOnClickListener(view -> {
            FileLog.d(LOG_TAG, "On Click cancel delete tour");
            dialog.dismiss();
        });
        // Returning true consumes every key: back dismisses the dialog and other keys do nothing.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
            }
            return true;
        });
        dialog.setOnCancelListener(dialog12 -> dialog.dismiss());

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the registration screen's request code is handled; a successful login refreshes the
        // side menu before the stored action is replayed.
        if (requestCode == 9999) {
            if (resultCode == RESULT_CANCELED) {
                FileLog.d(LOG_TAG, "Log in operation result login cancelled or skipped");
            } else if (resultCode == RESULT_OK) {
                FileLog.d(LOG_TAG, "Log in operation result login success");
                if (mainMenuFragment != null) {
                    mainMenuFragment.updateAndRefreshSideMenu();
                }
            }
            // executeAction runs again for the stored holder after the registration screen,
            // whether the result was OK, cancelled or anything else. A screen recreated meanwhile
            // holds none, and the tap is dropped.
            if (tourSelectionCardViewHolder != null) {
                executeAction(tourSelectionCardViewHolder);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Injection runs before super.onCreate so the injected fields are set before the base
        // class setup runs.
        SmartMansionApplication app = ((SmartMansionApplication) getApplicationContext());
        app.applicationComponent.inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tour_selection);

        ImageButton menuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle the menu visibility
                getSlidingMenu().toggle();
            }
        });
        selectTourTitle = (TextView) findViewById(R.id.select_tour_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // tourModel exists only when the enable_aws_authentication flag is on; otherwise the
        // database fallback yields null and logout skips clearing tours.
        if (getResources().getBoolean(R.bool.enable_aws_authentication)) {
            tourModel = new TourModel(getApplication());
        }

        initializeBaseView();
        // Set the sliding menu behind content
        setBehindContentView(R.layout.menu_frame);
        // The menu fragment is kept so onActivityResult can refresh the side menu after a login.
        mainMenuFragment = new MainMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mainMenuFragment, "mainMenuFragment").commit();
        // Full-screen touch mode lets the sliding menu open by swiping from anywhere on the content.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        if (getApplication() instanceof SmartMansionApplication) {
            user = (((SmartMansionApplication) getApplication()).getCurrentUser());
        }

        // The progress dialog opens first, and the load starts 2000 ms later through fetchTours;
        // cancelling the dialog ends the screen.
        showProgress(true, R.string.message_password_expiry_validation_in_progress);
        handler.postDelayed(fetchTours, 2000);

    }

    @Override
    protected void onDestroy() {
        // The delayed load and a running one stop with the screen.
        handler.removeCallbacksAndMessages(null);
        if (mInitTask != null) {
            mInitTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The same call shows or hides the dialog depending on show, with this activity as both
     * context and cancel listener.
     */
    private void showProgress(boolean show, int message) {
        String waitMessage = getResources().getString(message);
        this.dialogFactory.showProgressDialog(waitMessage, show, this, this);
    }

    @Override
    public void onDownloadComplete() {
        // Uses the remembered card's position to open the tour that was just downloaded, then
        // redraws every card.
        FileLog.d(LOG_TAG, "onDownloadComplete");
        mTourDownloading = false;
        if (mDownloadViewHolder == null) {
            return;
        }
        int position = mDownloadViewHolder.getAdapterPosition();
        goToDownloadedTour(position);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadFailure() {
        FileLog.d(LOG_TAG, "onDownloadFailure");
        // Clears the tour's downloading flag so its button shows again, redraws every card and
        // forgets the remembered card.
        mTourDownloading = false;
        if (mDownloadViewHolder == null) {
            return;
        }

        int position = mDownloadViewHolder.getAdapterPosition();
        if (userTourList.get(position) == null || TextUtils.isEmpty(userTourList.get(position).getDownloadPath())) {
            return;
        }

        TRide tour = userTourList.get(position);

        if (tour != null) {
            tour.setDownloading(false);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mDownloadViewHolder = null;

    }

    /**
     * An inner class so doInBackground can call loadTours on a worker thread; onPostExecute
     * returns control to the activity on the main thread.
     */
    class InitializeTourScreenTask extends AsyncTask<Void, Integer, Boolean> {
        SimpleGuiCallback initializationCallback;

        InitializeTourScreenTask(SimpleGuiCallback callback) {
            this.initializationCallback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            return loadTours();
        }

        @Override
        protected void onPostExecute(Boolean initSuccessful) {
            if (initializationCallback != null) {
                // The task result is ignored; the callback checks the loaded tours itself
                initializationCallback.onTaskSuccess();
            }
        }

        @Override
        protected void onPreExecute() {
            // Adds nothing beyond the superclass call.
            super.onPreExecute();
        }
    }
}
