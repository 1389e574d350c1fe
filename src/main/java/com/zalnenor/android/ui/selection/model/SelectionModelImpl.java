package com.zalnenor.android.ui.selection.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.data.json.Mansions;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.zalnenor.android.ui.selection.SelectionConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * SelectionModel to retrieve and manipulate data for the selection fragments.
 *
 */
public class SelectionModelImpl implements SelectionModel, SelectionConstants {

    /** The Logger tag */
    private static final String LOG_TAG = SelectionModelImpl.class.getSimpleName();

    /** Reference to mansions */
    private Mansions mansions;

    private Context context;

    private IconResourceHelper iconResourceHelper;

    /**
     * The Constructor of the class which initializes the reference to mansions object.
     * 
     * @param  context  The application context.
     */
    public SelectionModelImpl(Context context) {
        this.context = context;
        this.iconResourceHelper = new IconResourceHelper(context.getResources(), context.getPackageName());

        // The mansions reference is taken once here. getSelectionCardItems returns null when it is
        // missing or its map is empty.
        this.mansions = ((SmartMansionApplication) context.getApplicationContext()).getSmartMansionApp().getMansions();
    }

    /**
     * Creates a card item object for tour selection.
     * 
     * @param  tour         The TTour object {@link TTour}
     * 
     * @return  cardItem    The {@link SelectionCardItem} object
     */
    private SelectionCardItem createTourCardItem(TTour tour) {
        SelectionCardItem cardItem = new SelectionCardItem();
        cardItem.setMansionId(tour.getMansionId());
        cardItem.setCardTitle(tour.getName());
        cardItem.setLanguageId(tour.getLanguage());
        cardItem.setLanguageDescription(tour.getLanguageDescription());
        cardItem.setTourDescription(tour.getIntroduction());
        cardItem.setTourDisplayName(tour.getDisplayName());
        // The tour id is the tour name, the same value as the card title. Lookups such as
        // getTourByName work on names.
        cardItem.setTourId(tour.getName());
        // 1 - demo tour, 0 - full tour
        cardItem.setTourType("demo".equalsIgnoreCase(tour.getTourType()) ? 1 : 0);
        cardItem.setLicenceAvailable(tour.isLicenceAvailable());
        cardItem.setTourSkuName(tour.getTourSkuName());
        // Icon names from the tour data are turned into drawable ids through the app package's
        // resources.
        cardItem.setLicenceFeeIcon(iconResourceHelper.getDrawableIdentifier(tour.getLicenseFeesIcon()));
        cardItem.setCardDescription(tour.getIntroduction());
        cardItem.setCardImageResId(iconResourceHelper.getDrawableIdentifier(tour.getIcon()));
        cardItem.setContentPath(tour.getContentPath());
        cardItem.setDownloadPath(tour.getDownloadPath());

        return cardItem;
    }

    /**
     * Creates language selection card items from the Mansions object for the mansion selected by the user.
     * 
     * @param bundle an instance of the Bundle class
     * 
     * @returns  cardItems - {@link SelectionCardItem}
     * *
     */
    private List<SelectionCardItem> getLanguageCardItems(Bundle bundle) {
        List<SelectionCardItem> cardItems = new ArrayList<SelectionCardItem>();

        String mansionId = bundle.getString("mansion_id");

        TMansion mansion = null;

        if (!TextUtils.isEmpty(mansionId)) {
            mansion = mansions.find(mansionId);
        }

        if (mansion == null) {
            // Mansion can not be found.
            return cardItems;
        }

        SelectionCardItem cardItem;
        // Only adjacent tours are compared, so getting one card per language relies on
        // same-language tours being contiguous. For example, en, en, fr, en gives three cards, not
        // two.
        String prevLanguage = "";

        List<TTour> tourList = mansion.getTourList();
        for (TTour tour : tourList) {

            if (!TextUtils.equals(tour.getLanguage(), prevLanguage)) {

                cardItem = new SelectionCardItem();
                cardItem.setMansionId(tour.getMansionId());

                cardItem.setCardTitle(tour.getLanguage());
                cardItem.setLanguageId(tour.getLanguage());
                cardItem.setLanguageDisplayName(tour.getLanguageDisplayName());
                cardItem.setLanguageDescription(tour.getLanguageDescription());
                cardItem.setCardDescription(tour.getLanguageDescription());

                cardItem.setCardImageResId(iconResourceHelper.getDrawableIdentifier(tour.getLanguageIconName()));
                cardItems.add(cardItem);
            }

            prevLanguage = tour.getLanguage();
        }

        return cardItems;
    }

    /**
     * Creates mansion selection card items from the Mansions object.
     * 
     * @return     cardItems - {@link SelectionCardItem}
     * *
     */
    private List<SelectionCardItem> getMansionCardItems() {
        List<SelectionCardItem> cardItems = new ArrayList<SelectionCardItem>();

        SelectionCardItem cardItem;

        // Cards follow the iteration order of the mansion map.
        Collection<TMansion> mansionList = mansions.getMansionMap().values();
        for (TMansion mansion : mansionList) {
            cardItem = new SelectionCardItem();

            cardItem.setMansionId(mansion.getMansionId());
            cardItem.setCardTitle(mansion.getName());
            cardItem.setCardDescription(mansion.getIntroduction());
            cardItem.setCardImageResId(iconResourceHelper.getDrawableIdentifier(mansion.getImageId()));

            cardItems.add(cardItem);
        }

        return cardItems;
    }

    /**
     * Creates tour selection card items according to the language and mansion selected by the user.
     *
     * @param bundle an instance of the Bundle class
     *
     * @return  cardItems - {@link SelectionCardItem}
     * *
     */
    private List<SelectionCardItem> getTourCardItems(Bundle bundle) {
        List<SelectionCardItem> cardItems = new ArrayList<SelectionCardItem>();

        String mansionId = bundle.getString("mansion_id");
        // This may be null when the bundle has no language; it is passed to findToursByLanguage
        // unchanged.
        String languageId = bundle.getString("language_id");

        TMansion mansion = null;

        if (!TextUtils.isEmpty(mansionId)) {
            mansion = mansions.find(mansionId);
        }

        if (mansion == null) {
            // Mansion can not be found.
            return cardItems;
        }

        List<TTour> tours = mansion.findToursByLanguage(languageId);

        for (TTour tour : tours) {
            String mainTourName = tour.getMainTourName();
            if (TextUtils.isEmpty(mainTourName)) {
                SelectionCardItem cardItem = createTourCardItem(tour);
                cardItems.add(cardItem);
            } else {
                // Tour has a Main Tour. Check if a licence is available for the Main Tour.
                if (mansion.getTourByName(mainTourName) != null && !mansion.getTourByName(mainTourName).isLicenceAvailable()) {
                    // There is no licence available for the Main Tour. Therefore this tour is listed.
                    SelectionCardItem cardItem = createTourCardItem(tour);
                    cardItems.add(cardItem);

                }
            }
        }
        return cardItems;
    }

    /**
     * SelectionModel interface implementation.
     */
    @Override
    public List<SelectionCardItem> getSelectionCardItems(Bundle bundle) {

        // Returns null, not an empty list, when there is no mansion data or no bundle. An unknown
        // mansion id instead gives an empty list.
        if (mansions == null || mansions.getMansionMap() == null || mansions.getMansionMap().size() == 0
                || bundle == null) {
            // No card items available.
            return null;
        }

        // getInt returns 0 when the key is absent, which reaches the default case and returns
        // null. Here 3 means mansion and 1 means tour, the reverse of the landing screen numbering
        // in SelectionHomeModelImpl.
        int fragmentType = bundle.getInt("fragment_type");

        switch (fragmentType) {
        case 3:
            // Mansion selection
            return getMansionCardItems();

        case 2:
            // Language selection
            return getLanguageCardItems(bundle);

        case 1:
            // Tour selection
            return getTourCardItems(bundle);

        default:
        }

        return null;
    }

    @Override
    public String getSelectionHeaderText(Bundle bundle) {
        String headerText = null;

        if (bundle == null) {
            return headerText;
        }

        // A missing fragment type reads as 0 and falls to the mansion selection header.
        int fragmentType = bundle.getInt("fragment_type");

        switch (fragmentType) {
        case 2:
            // Language selection
            headerText = bundle.getString("mansion_name");
            if(TextUtils.isEmpty(headerText)) {
                headerText = context.getResources().getString(R.string.select_language);
            }
            break;
        case 1:
            // Tour selection
            headerText = bundle.getString("mansion_name");
            if (TextUtils.isEmpty(headerText)) {
                headerText = context.getResources().getString(R.string.select_tour);
            }
            else if (context.getResources().getBoolean(R.bool.enable_language_text_in_tour_screen_header)) {
                String languageName = bundle.getString("language_name");
                if(!TextUtils.isEmpty(languageName)) {
                    headerText = headerText.concat(" ").concat(languageName);
                }
            }
            break;
        default:
            // Mansion selection
            headerText = context.getResources().getString(R.string.select_mansion);
            break;
        }

        return headerText;
    }
}
