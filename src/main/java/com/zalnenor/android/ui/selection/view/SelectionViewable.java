/*
 * Both calls take the cards and the list type; one builds the list and the other refreshes it.
 */
package com.zalnenor.android.ui.selection.view;

import com.zalnenor.android.ui.selection.model.SelectionCardItem;

import java.util.List;

/**
 * View of one selection list.
 */
public interface SelectionViewable {

    void displaySelectionView(List<SelectionCardItem> cardsList, int fragmentType);

    void updateSelectionView(List<SelectionCardItem> cardsList, int fragmentType);
}
