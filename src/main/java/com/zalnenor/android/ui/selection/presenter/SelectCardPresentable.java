/*
 * Each call reads the list's arguments Bundle: header text, first display and later refresh.
 */
package com.zalnenor.android.ui.selection.presenter;

import android.os.Bundle;

/**
 * Presenter of one selection list.
 */
public interface SelectCardPresentable {

    String getHeaderText(Bundle arguments);

    void initializeSelectionView(Bundle arguments);

    void updateSelectionView(Bundle arguments);
}
