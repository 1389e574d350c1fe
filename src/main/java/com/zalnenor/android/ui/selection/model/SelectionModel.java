package com.zalnenor.android.ui.selection.model;

import android.os.Bundle;

import java.util.List;

/**
 * Card items and header text of one selection list.
 */
public interface SelectionModel {

    List<SelectionCardItem> getSelectionCardItems(Bundle bundle);

    String getSelectionHeaderText(Bundle bundle);
}
