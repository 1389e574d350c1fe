package com.zalnenor.android.ui.selection.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.FileLog;
import com.zalnenor.android.ui.selection.SelectionConstants;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;

import java.util.List;

/**
 * RecyclerView adapter for one kind of selection list, fixed at construction: tours (1), languages
 * (2) or mansions (any other value). Card clicks and action clicks are passed to the listener.
 */
public class CardSelectionAdapter extends RecyclerView.Adapter<CardViewHolder>
implements SelectionConstants{
    //fields
    private static final String TAG = CardSelectionAdapter.class.getSimpleName();
    private Resources resources;
    private CardOnClickListener cardOnClickListener;
    private int fragmentType;
    private List<SelectionCardItem> selectionCardItems;
    private AssetManagerUtil assetManagerUtil;

    /**
     * Constructor for CardSelectionAdapter
     * @param context Context reference of Select Mansion/Tour Fragment
     * @param cardOnClickListener listener notified of card and card action clicks
     * @param fragmentType integer value depicting which kind of list this adapter shows
     *                     (1 for tours, 2 for languages, otherwise mansions)
     * @param cardItemList List of <code>{@link SelectionCardItem}</code> view
     *                     data model items which holds information related to mansions/tour
     */
    public CardSelectionAdapter(Context context,
                                CardOnClickListener cardOnClickListener, int fragmentType,
                                List<SelectionCardItem> cardItemList) {
        this.cardOnClickListener = cardOnClickListener;
        this.fragmentType = fragmentType;
        this.selectionCardItems = cardItemList;
        // Resources are kept so click handling can match the action strings.
        this.resources = context.getResources();
        assetManagerUtil = new AssetManagerUtil(context);
    }

    /**
     * Defined to perform action items on action clicked within a list item
     * @param cardItem {@link SelectionCardItem} view data
     *                     model item which holds information related to mansions/tour info
     * @param action Action Flag i.e. 100 for download, 101 for start tour, 102 for purchase
     */
    private void onActionItemClicked(SelectionCardItem cardItem, int action) {
        FileLog.d(TAG, "onActionItemClicked for action " + action);
        // With no listener, action clicks are only logged.
        if (null != cardOnClickListener) {
            cardOnClickListener.onCardActionItemClick(cardItem, action);
        }
    }

    /**
     * Populates list view items according to Fragment type
     * set on initialization of the fragment
     * @param cardItemHolder {@link CardViewHolder} containing Card list
     *                                      view items on each list cycle
     * @param cardItem {@link SelectionCardItem} view data
     *                 model item which holds information related to mansions/tour
     * @param fragmentType integer value depicting which kind of list this adapter shows
     *                     (1 for tours, 2 for languages, otherwise mansions)
     */
    private void populateCardProperties(CardViewHolder cardItemHolder,
                                        SelectionCardItem cardItem,
                                        int fragmentType) {
        switch (fragmentType) {

            case 1: {
                populateTourCard(cardItemHolder, cardItem);
                break;
            }

            case 2: {
                populateLanguageCard(cardItemHolder, cardItem);
                break;
            }

            // Any type other than 1 or 2, including 0 and 3, shows mansion cards.
            default:
                populateMansionCard(cardItemHolder, cardItem);
                break;

        }
    }

    /**
     * Defined to populate {@link SelectionCardItem} view data model items for the language list
     * @param cardItemHolder {@link CardViewHolder} containing Card list
     *                                      view items on each list cycle
     * @param cardItem {@link SelectionCardItem} view data
     *                     model item which holds information related to language info
     */
    private void populateLanguageCard(CardViewHolder cardItemHolder, SelectionCardItem cardItem) {
        // Each field sets its visibility both ways because holders are reused and may still carry
        // the state of an earlier card.
        if (!TextUtils.isEmpty(cardItem.getLanguageId())) {
            // The language id itself serves as the title.
            cardItemHolder.cardTitle.setText(cardItem.getLanguageId());
            cardItemHolder.cardTitle.setVisibility(View.VISIBLE);
        } else
            cardItemHolder.cardTitle.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cardItem.getLanguageDescription())) {
            cardItemHolder.cardDescription.setText(cardItem.getLanguageDescription());
            cardItemHolder.cardDescription.setVisibility(View.VISIBLE);
        } else
            cardItemHolder.cardDescription.setVisibility(View.GONE);
    }

    /**
     * Defined to populate {@link SelectionCardItem} view data model items for the mansion list
     * @param cardItemHolder {@link CardViewHolder} containing Mansion Card list
     *                                      view items on each list cycle
     * @param cardItem {@link SelectionCardItem} view data
     *                     model item which holds information related to mansions info
     */
    private void populateMansionCard(CardViewHolder cardItemHolder, SelectionCardItem cardItem) {
        if (!TextUtils.isEmpty(cardItem.getCardTitle())) {
            cardItemHolder.cardTitle.setText(cardItem.getCardTitle());
            cardItemHolder.cardTitle.setVisibility(View.VISIBLE);
        } else
            cardItemHolder.cardTitle.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cardItem.getCardDescription())) {
            cardItemHolder.cardDescription.setText(cardItem.getCardDescription());
            cardItemHolder.cardDescription.setVisibility(View.VISIBLE);
        } else
            cardItemHolder.cardDescription.setVisibility(View.GONE);
    }

    /**
     * Defined to populate <code>{@link SelectionCardItem}</code> view data model items for the tour list,
     * including the action button for starting, downloading or purchasing the tour
     * @param cardItemHolder {@link CardViewHolder} containing Tour Card list
     *                                      view items on each list cycle
     * @param cardItem {@link SelectionCardItem} view data
     *                     model item which holds information related to tours info
     */
    private void populateTourCard(final CardViewHolder cardItemHolder,
                                  final SelectionCardItem cardItem) {
        if (!TextUtils.isEmpty(cardItem.getTourDisplayName())) {
            cardItemHolder.cardTitle.setText(cardItem.getTourDisplayName());
            cardItemHolder.cardTitle.setVisibility(View.VISIBLE);
        } else
            cardItemHolder.cardTitle.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(cardItem.getTourDescription())) {
            cardItemHolder.cardDescription.setText(cardItem.getTourDescription());
            cardItemHolder.cardDescription.setVisibility(View.VISIBLE);
        } else
            cardItemHolder.cardDescription.setVisibility(View.GONE);
        // cardAction may be null; then the card gets no action button.
        if (cardItemHolder.cardAction != null) {
            boolean contentAvailable = assetManagerUtil.exists(cardItem.getContentPath());
            // Without a licence the purchase icon wins whether or not content is present. With a
            // licence, present content means start and missing content means download.
            if (cardItem.isLicenceAvailable()) {
                if (contentAvailable) {
                    // Tour type 1 gets the demo icon; every other type gets the start icon.
                    int drawableId = (cardItem.getTourType() == 1) ? R.drawable.icon_demo_tour
                            : R.drawable.icon_start_tour;
                    cardItemHolder.cardAction.setBackgroundResource(drawableId);
                    cardItemHolder.cardAction.setContentDescription(
                            resources.getString(R.string.downloaded_button_text));
                } else {
                    cardItemHolder.cardAction.setBackgroundResource(R.drawable.icon_download_tour);
                    cardItemHolder.cardAction.setContentDescription(
                            resources.getString(R.string.download_button_text));
                }
            } else {
                cardItemHolder.cardAction.setBackgroundResource(cardItem.getLicenceFeeIconId());
                cardItemHolder.cardAction.setContentDescription(
                        resources.getString(R.string.purchase_button_text));
            }
            // the content description set above decides which action a click triggers
            cardItemHolder.cardAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The description is read at click time, so a reused holder acts on its latest
                    // bind. 101 starts the tour, 102 purchases it and 100 downloads it.
                    if (TextUtils.equals(resources.getString(R.string.downloaded_button_text),
                            cardItemHolder.cardAction.getContentDescription())) {
                        onActionItemClicked(cardItem, 101);
                    } else if (TextUtils.equals(resources.getString(R.string.purchase_button_text),
                            cardItemHolder.cardAction.getContentDescription())) {
                        onActionItemClicked(cardItem, 102);
                    } else if (TextUtils.equals(resources.getString(R.string.download_button_text),
                            cardItemHolder.cardAction.getContentDescription())) {
                        onActionItemClicked(cardItem, 100);
                    } else {
                        FileLog.d(TAG, "cardAction button clicked but there is no available action for this click");
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (selectionCardItems != null? selectionCardItems.size() : 0);
    }

    /**
     * Retrieve the {@link SelectionCardItem} view data
     * model item which holds information related to mansions/tour info
     * according to Position of the item within the list
     * @param position Integer Position of list item in the list view
     * @return {@link SelectionCardItem} view data
     * model item which holds information related to mansions/tour info.
     * Returns <code>null</code> if <code>selectionCardItems</code> is null
     * otherwise return appropriate card item according to provided position.
     */
    public SelectionCardItem getSelectionCardItemForPosition(int position) {
        // position must lie within 0 to getItemCount() - 1 when the list is set.
        return selectionCardItems != null? selectionCardItems.get(position) : null;
    }

    /**
     * Sets Data within View Holder field of Item_Card list view
     * each time this method cycle is called
     * @param cardItemHolder {@link CardViewHolder} supplied by <code>onCreateViewHolder</code>  <br>
     *                                      containing Card list view items on each list cycle
     * @param listPosition Position of list view item within the list
     */
    @Override
    public void onBindViewHolder(final CardViewHolder cardItemHolder, int listPosition) {
        if (selectionCardItems == null || selectionCardItems.isEmpty())
            return;
        final SelectionCardItem cardItem = selectionCardItems.get(listPosition);
        if (cardItem == null)
            return;
        cardItemHolder.cardImage.setImageResource(cardItem.getCardImageResId());
        populateCardProperties(cardItemHolder, cardItem, fragmentType);
        cardItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardOnClickListener != null) {
                    // The listener also gets the list type so it can tell which kind of card was
                    // clicked.
                    cardOnClickListener.onCardItemClick(cardItem, fragmentType);
                }
            }
        });
    }

    /**
     * Creates the view holder which repeatedly gets add to the list of view item within
     * the list view
     * @param viewGroup View of view Group List
     * @param viewType View type of the new view
     * @return Card View Holder {@link CardViewHolder}
     * containing List view items
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every holder is built for the adapter's list type; the view type argument is not used.
        return new CardViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup, fragmentType);
    }

    /**
     * Update the list with new <code>{@link SelectionCardItem}</code>
     * i.e new set of mansions or tours related to a mansion
     * @param cardItemList <code>List</code> containing <code>{@link SelectionCardItem}</code>
     *                                     view data model items, i.e new data to be updated on list
     */
    public void updateAdapterData(List<SelectionCardItem> cardItemList) {
        if (this.selectionCardItems != null && this.selectionCardItems != cardItemList) {
            this.selectionCardItems.clear();
        }
        this.selectionCardItems = cardItemList;
        // The whole list is redrawn because no per-item change is tracked.
        notifyDataSetChanged();
    }
}
