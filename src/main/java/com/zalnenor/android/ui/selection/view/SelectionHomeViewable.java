/*
 * Declares what the home view can show: mansion, language and tour lists, each with a back-option
 * flag, a password dialog, a sliding menu, and entering a chosen tour with or without an
 * autoPlayAudio flag.
 */
package com.zalnenor.android.ui.selection.view;

import com.zalnenor.android.ui.selection.model.SelectionCardItem;

/**
 * View of the selection home screen.
 */
public interface SelectionHomeViewable {

    void attachSlidingMenuFragment();

    void displayAuthenticationDialog(SelectionCardItem selectedCardItem, String[] validPasswords);

    void displaySelectLanguageFragment(String mansionId, String mansionName, boolean visibleBackOption);

    void displaySelectMansionFragment(boolean visibleBackOption);

    void displaySelectTourFragment(String mansionId, String mansionName, String languageId,
                                   String languageName, boolean visibleBackOption);

    void visitSelectedTour(SelectionCardItem cardItem, boolean autoPlayAudio);

    void visitSelectedTour(SelectionCardItem cardItem);
}
