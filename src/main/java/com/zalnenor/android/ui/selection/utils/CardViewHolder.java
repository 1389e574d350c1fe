/*
 * Inflates the card_items layout for one RecyclerView row, and the constructor alone decides which
 * parts show: the image always, the downloading progress never, and the download button only when
 * the list type is 1. Title and description get the normal typeface. Fields are package-visible so
 * other classes in this package can fill them.
 */
package com.zalnenor.android.ui.selection.utils;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

/**
 * One selection card (card_items); only tour cards (type 1) get the action button.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {

    TextView cardTitle;
    TextView cardDescription;
    ImageView cardImage;
    /**
     * Stays null unless the list type is 1, so code that uses it has to check for null first.
     */
    View cardAction;

    public CardViewHolder(LayoutInflater inflater, ViewGroup parent, int fragmentType) {
        // Passing false leaves attaching to RecyclerView; the parent supplies only the layout
        // parameters.
        super(inflater.inflate(R.layout.card_items, parent, false));
        cardTitle = itemView.findViewById(R.id.card_title);
        TypefaceUtils.setTypeFace(cardTitle, Typeface.NORMAL);
        cardDescription = itemView.findViewById(R.id.card_description);
        TypefaceUtils.setTypeFace(cardDescription, Typeface.NORMAL);
        cardImage = itemView.findViewById(R.id.card_image);
        cardImage.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.item_downloading_progress).setVisibility(View.GONE);
        View downloadButton = itemView.findViewById(R.id.item_download_button);
        if (fragmentType == 1) {
            cardAction = downloadButton;
            cardAction.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }
}
