package com.zalnenor.android.ui.selection.utils;

import com.zalnenor.android.ui.selection.model.SelectionCardItem;

/**
 * Taps on a selection card and on its action button (100 download, 101 start, 102 purchase).
 */
public interface CardOnClickListener {

    void onCardActionItemClick(SelectionCardItem cardItem, int action);

    void onCardItemClick(SelectionCardItem cardItem, int fragmentType);
}
