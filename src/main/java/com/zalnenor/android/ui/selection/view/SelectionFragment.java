/*
 * Shows a list of selection cards and lets the user delete a card's downloaded content by swiping
 * it. onCreate builds a SelectCardPresenter from the arguments bundle. onViewCreated binds the
 * header, back button and RecyclerView, then calls initializeSelectionView. displaySelectionView
 * sets the header and adapter, and for fragment type 1 it attaches a SwipeController that asks
 * getTourAvailableStatus about each row. A right click on an AVAILABLE row opens a confirmation
 * dialog whose confirm button deletes the content and redraws that row. Card clicks go to the
 * hosting SelectionHomeActivity, and a finished purchase re-queries the presenter through
 * refreshFragment.
 */
package com.zalnenor.android.ui.selection.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.inapppurchase.InAppPurchaseCallback;
import com.belritix.smartmansions.tools.AbstractGuiCallback;
import com.belritix.smartmansions.tools.TourState;
import com.belritix.smartmansions.ui.SwipeController;
import com.belritix.smartmansions.ui.SwipeControllerActions;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;
import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;
import com.zalnenor.android.ui.selection.presenter.SelectCardPresentable;
import com.zalnenor.android.ui.selection.presenter.SelectCardPresenter;
import com.zalnenor.android.ui.selection.utils.CardOnClickListener;
import com.zalnenor.android.ui.selection.utils.CardSelectionAdapter;

import java.util.List;

/**
 * Fragment to hold the mansions selection and tour cards.
 */
public class SelectionFragment extends Fragment implements SelectionViewable, SelectionConstants, CardOnClickListener, SwipeController.TourAvailableCallback, InAppPurchaseCallback {

    private static final String TAG = SelectionFragment.class.getSimpleName();
    private TextView backButton;
    /**
     * Captured once in onCreate from getActivity(); the card click and back handlers do nothing
     * while it is null.
     */
    private Activity activity;
    /**
     * Stays null when the fragment was created without arguments, and is handed as-is to every
     * presenter call.
     */
    private Bundle arguments;
    private SelectCardPresentable selectCardPresentable;
    private RecyclerView recyclerView;
    private TextView headerText;
    /**
     * Created only for fragment type 1, in initSwipeMenuItems; it stays null for other types.
     */
    private SwipeController swipeController;
    /**
     * Null until displaySelectionView runs, so earlier status queries report NOT_AVAILABLE and
     * earlier list updates are dropped.
     */
    private CardSelectionAdapter adapter;
    private DialogFactory dialogFactory;

    /**
     * An empty or null path returns before the progress dialog appears. The dialog stays up while
     * the delete runs and is hidden in onSuccess. Only the given row is refreshed, and only when
     * the result is true, so its swipe state is recomputed from the now missing file.
     */
    private void deleteContent(String path, final int position) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        showProgressDialog(true);
        new AssetManagerUtil(activity.getApplicationContext()).deleteFile(path, new AbstractGuiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                showProgressDialog(false);
                if (adapter != null && result) {
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onProgress(Object progress, Object details) {
            }
        });
    }

    private void initRecyclerView(List<SelectionCardItem> cardsList, int fragmentType) {
        // Replaces any earlier adapter; the fragment type is passed on so the adapter can lay out
        // cards per type.
        adapter = new CardSelectionAdapter(activity, this, fragmentType, cardsList);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
    }

    /**
     * Types 1 and 2 show the back button unless their type equals the landing-screen integer
     * resource, and only type 1 gets swipe actions. For types 1 and 2 the button is never hidden
     * here, so a disabled button keeps the visibility set in the layout. Every other type hides
     * it.
     */
    private void initScreenHeader(int fragmentType) {
        switch (fragmentType) {
            case 1:
                setHeaderText();
                if (isBackButtonEnabled(1)) {
                    setBackButtonVisibility(View.VISIBLE);
                }
                initSwipeMenuItems();
                break;
            case 2:
                setHeaderText();
                if (isBackButtonEnabled(2)) {
                    setBackButtonVisibility(View.VISIBLE);
                }
                break;
            default:
                setHeaderText();
                setBackButtonVisibility(View.GONE);
                break;
        }
    }

    /**
     * The controller takes this fragment as its TourAvailableCallback, so each swipe consults
     * getTourAvailableStatus.
     */
    private void initSwipeMenuItems() {
        // enables swipe functionality
        swipeController = new SwipeController(activity, new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position, TourState state) {
                // Right clicks on rows that are not AVAILABLE are ignored, so tours with no
                // content or of type 1 cannot be deleted.
                if (state == TourState.AVAILABLE) {
                    SelectionCardItem cardItem = adapter != null ? adapter.getSelectionCardItemForPosition(position) : null;
                    if (cardItem != null) {
                        showDeleteConfirmationPopup(cardItem, position);
                    }
                }
            }
        }, this, true);

        // ItemTouchHelper turns touch gestures into calls on the controller's swipe logic.
        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController);
        itemTouchhelper.attachToRecyclerView(recyclerView);
        // The controller draws its swipe buttons through this decoration on each RecyclerView draw
        // pass, which is why updateSelectionView invalidates decorations.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(canvas);
            }
        });
    }

    /**
     * Returns true when there is no activity to read the resource from; it is false only when the
     * type matches the landing-screen integer.
     */
    private boolean isBackButtonEnabled(int fragmentType) {
        if (activity == null) {
            return true;
        }

        if (fragmentType == activity.getResources().getInteger(R.integer.mansion_selection_landing_screen)) {
            return false;
        }
        return true;
    }

    private void onBackButtonClick() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * A listener is attached only when the button becomes visible; hiding it leaves any earlier
     * listener in place.
     */
    private void setBackButtonVisibility(int visibility) {
        if (backButton != null) {
            backButton.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackButtonClick();
                    }
                });
            }
        }
    }

    private void setHeaderText() {
        // The header keeps its current text when the presenter returns an empty label.
        String headerTextLabel = selectCardPresentable.getHeaderText(arguments);
        if (headerText != null && !TextUtils.isEmpty(headerTextLabel)) {
            headerText.setText(headerTextLabel);
        }
    }

    /**
     * switch_on confirms the deletion and switch_off cancels it; both dismiss the dialog first.
     * The position is the one captured when the swipe was clicked.
     */
    private void showDeleteConfirmationPopup(SelectionCardItem cardItem, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View promptView = layoutInflater.inflate(R.layout.layout_delete_tour_popup, null);
        TextView descriptionTextView = (TextView) promptView.findViewById(R.id.popup_title);
        Button switchOnDevice = (Button) promptView.findViewById(R.id.switch_on);
        Button switchOffDevice = (Button) promptView.findViewById(R.id.switch_off);

        String tourName = cardItem.getTourDisplayName();
        if (!TextUtils.isEmpty(tourName)) {
            descriptionTextView.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, tourName));
        } else {
            // An empty name still supplies a format argument, so the string resource always
            // receives its placeholder value.
            descriptionTextView.setText(getResources().getString(R.string.popup_delete_tour_tittle_text, ""));
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptView);

        final Dialog deleteTourAlert = alertDialogBuilder.create();
        // Must be called before show(), because window features cannot be requested once the
        // dialog is displayed.
        deleteTourAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        switchOnDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click Delete Tour");
                deleteTourAlert.dismiss();
                deleteContent(cardItem.getContentPath(), position);
            }
        });

        switchOffDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.d(TAG, "On Click cancel delete tour");
                deleteTourAlert.dismiss();
            }
        });

        // Returning true consumes every key. The back key dismisses the dialog, and any other key
        // is swallowed with no effect.
        deleteTourAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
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
        // On API 20 and below the window background is made transparent, so only the inflated
        // layout's own background is drawn.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            if (deleteTourAlert.getWindow() != null) {
                deleteTourAlert.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
            }
        }
        // show it
        deleteTourAlert.show();
    }

    /**
     * The same factory call both shows and hides the dialog, chosen by the flag.
     */
    private void showProgressDialog(boolean show) {
        if (dialogFactory != null) {
            dialogFactory.showProgressDialog(getResources().getString(R.string.please_wait), show, activity, null);
        }
    }

    @Override
    public void displaySelectionView(List<SelectionCardItem> cardsList, int fragmentType) {
        initScreenHeader(fragmentType);
        initRecyclerView(cardsList, fragmentType);
    }

    @Override
    public TourState getTourAvailableStatus(int position) {
        SelectionCardItem cardItem = adapter != null ? adapter.getSelectionCardItemForPosition(position) : null;
        if (cardItem != null) {
            if (cardItem.getTourType() == 1) {
                return TourState.NOT_AVAILABLE;
            } else if ((isContentAvailable(cardItem.getContentPath()))) {
                return TourState.AVAILABLE;
            } else {
                return TourState.NOT_AVAILABLE;
            }
        }
        return TourState.NOT_AVAILABLE;
    }

    public boolean isContentAvailable(String path) {
        // A new AssetManagerUtil is built on each call, and the existence check runs synchronously
        // inside the swipe status query.
        AssetManagerUtil assetManagerUtil = new AssetManagerUtil(activity.getApplicationContext());
        return assetManagerUtil.exists(path);
    }

    @Override
    public void onCardActionItemClick(SelectionCardItem cardInfo, int action) {
        // The host must be a SelectionHomeActivity, otherwise this cast throws ClassCastException;
        // the fragment passes itself so the activity can call back.
        if (activity != null) {
            ((SelectionHomeActivity) activity).onCardActionItemClick(cardInfo, action, this);
        }
    }

    @Override
    public void onCardItemClick(SelectionCardItem cardInfo, int fragmentType) {
        if (activity != null) {
            ((SelectionHomeActivity) activity).onCardItemClick(cardInfo, fragmentType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            arguments = getArguments();
        }

        activity = getActivity();
        dialogFactory = new DialogFactory();
        Context context = activity != null ? activity.getApplicationContext() : getContext();
        selectCardPresentable = new SelectCardPresenter(context, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_select_mansion, container, false);
    }

    @Override
    public void onPurchaseFinished() {
        refreshFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerText = (TextView) view.findViewById(R.id.screen_header);
        if (headerText != null) {
            TypefaceUtils.setTypeFace(headerText, Typeface.NORMAL);
        }

        backButton = (TextView) view.findViewById(R.id.back_button);
        if (backButton != null) {
            TypefaceUtils.setTypeFace(backButton, Typeface.BOLD);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        selectCardPresentable.initializeSelectionView(arguments);
    }

    /**
     * Asks the presenter to reload the cards with the same arguments, for example after a purchase
     * changes which tours are owned.
     */
    public void refreshFragment() {
        selectCardPresentable.updateSelectionView(arguments);
    }

    @Override
    public void updateSelectionView(List<SelectionCardItem> cardsList, int fragmentType) {
        if (adapter != null) {
            adapter.updateAdapterData(cardsList);
        }
        if (arguments != null && 1 == arguments.getInt("fragment_type")) {
            recyclerView.invalidateItemDecorations();
        }
    }
}
