package com.zalnenor.android.ui.selection.presenter;

import android.content.Context;
import android.os.Bundle;

import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;
import com.zalnenor.android.ui.selection.model.SelectionModel;
import com.zalnenor.android.ui.selection.model.SelectionModelImpl;
import com.zalnenor.android.ui.selection.view.SelectionViewable;

import java.util.List;

/**
 * Presenter for one list of selection cards. It asks the model for the card items and hands them
 * to the view together with the list type.
 */
public class SelectCardPresenter implements SelectCardPresentable, SelectionConstants {
    // fields
    private final SelectionModel selectionModel;
    private final SelectionViewable selectionViewable;

    /**
     * SelectCardPresenter constructor
     * @param viewable view which displays the selection cards
     */
    public SelectCardPresenter(Context context, SelectionViewable viewable) {
        selectionViewable = viewable;
        // The model is built here from the context, so each presenter has its own.
        selectionModel = new SelectionModelImpl(context);
    }

    /**
     * Retrieves text to be shown in header view of the selection screen
     * @param arguments Bundle which contains information (Mansion, tour data etc.) to this Fragment
     * @return String holding text for the header
     */
    @Override
    public String getHeaderText(Bundle arguments) {
        return selectionModel.getSelectionHeaderText(arguments);
    }

    /**
     * Builds the list of selection card items from the given arguments and
     * hands it to the view for display
     * @param arguments Bundle which contains information (Mansion, tour data etc.) to this Fragment
     */
    @Override
    public void initializeSelectionView(Bundle arguments) {
        // With null arguments nothing is shown.
        if (arguments != null) {

            List<SelectionCardItem> cardItems = selectionModel.getSelectionCardItems(arguments);
            // The list type comes from "fragment_type"; a missing key yields 0.
            selectionViewable.displaySelectionView(cardItems,
                    arguments.getInt("fragment_type"));
        }
    }

    /**
     * Builds the list of selection card items from the given arguments and
     * hands it to the view to update the displayed items
     * @param arguments Bundle which contains information (Mansion, tour data etc.) to this Fragment
     */
    @Override
    public void updateSelectionView(Bundle arguments) {
        // Same steps as initializeSelectionView, but the view refreshes the list it already shows
        // instead of creating it.
        if (arguments != null) {
            List<SelectionCardItem> cardItems = selectionModel.getSelectionCardItems(arguments);
            selectionViewable.updateSelectionView(cardItems,
                    arguments.getInt("fragment_type"));
        }
    }
}
