/*
 * Shows the mansion list held by the application object as cards in a RecyclerView. When the
 * fragment type from its arguments is the mansions type, tapping a card hands that mansion's id to
 * the hosting MansionSelectionActivity for language selection. onCreate reads the type, then
 * onViewCreated captures the activity, finds the views and wires the back arrow before calling
 * initScreen, which builds the helpers and the adapter. The inner adapter binds each mansion's
 * name, introduction and image, and its view holder decides when it is inflated which card parts
 * are visible for that type. Card clicks come back through onCardItemSelected to
 * goToSelectLanguages.
 */
package com.belritix.smartmansions.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.configuration.FeatureConfiguration;
import com.belritix.smartmansions.configuration.FeatureConfigurationImpl;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class MansionSelectionFragment extends Fragment {

    public static final String TAG = "MansionTourSelectionView";
    private RecyclerView recyclerView;
    private TextView mNavigationHeader;
    private IconResourceHelper mIconResourceHelper;
    private ImageView mBackArrow;
    private Activity mContext;
    private FeatureConfiguration mFeatures;
    private int mFragmentType;

    private ArrayList<TMansion> mansionList;

    /**
     * Does nothing unless the fragment is attached to a MansionSelectionActivity; position indexes
     * mansionList, which is the same list object the adapter binds, so the clicked card and the
     * looked-up mansion agree.
     */
    private void goToSelectLanguages(int position) {
        if (mContext != null) {
            if (MansionSelectionActivity.class.isInstance(mContext)) {
                ((MansionSelectionActivity)mContext).goToSelectLanguages(
                        mansionList.get(position).getMansionId(), false);
            }
        }
    }

    /**
     * Must run after onViewCreated has set mContext, recyclerView and mNavigationHeader, since it
     * dereferences all three; the icon helper is created before the adapter is attached because
     * binding reads it.
     */
    public void initScreen() {
        mIconResourceHelper = new IconResourceHelper(getResources(), mContext.getPackageName());
        mFeatures = new FeatureConfigurationImpl(getResources());
        SmartMansionApplication application = ((SmartMansionApplication) mContext.getApplicationContext());
        mansionList = application.getSmartMansionApp().getMansionArray();
        ContentAdapter adapter = new ContentAdapter(recyclerView.getContext(),
                mansionList, mFragmentType);
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip relaying
        // out itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(lm);

        // The header text is set and shown only for the mansions type; for any other type it keeps
        // whatever the layout defines.
        if (mFragmentType == TourSelectionFragment.FRAGMENT_TYPE_MANSIONS) {
            mNavigationHeader.setText(R.string.mansion_select_header_text);
            mNavigationHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Its mContext field shadows the fragment's, while mIconResourceHelper still comes from the
     * enclosing fragment.
     */
    public class ContentAdapter extends RecyclerView.Adapter<TourCardViewHolder> {

        private Context mContext;
        public ArrayList<TMansion> list;
        private int fragmentType;

        private ContentAdapter(Context context, ArrayList<TMansion> list, int fragment) {
            mContext = context;
            this.list = list;
            fragmentType = fragment;
        }

        public List<TMansion> getData() {
            return list;
        }

        @Override
        public int getItemCount() {
            // A null list yields zero items, so a missing mansion array shows an empty list
            // instead of throwing.
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(final TourCardViewHolder holder, int position) {
            // Reads the holder's adapter position rather than the position argument; during an
            // ordinary bind the two are equal.
            final int pos = holder.getAdapterPosition();

            // The title is hidden when the entry is null or its name is null or empty, so a
            // mansion named "" gets a GONE title.
            if (list != null && list.get(pos) != null
                    && !TextUtils.isEmpty(list.get(pos).getName())) {
                holder.title.setText(list.get(pos).getName());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // Any non-null entry gets its introduction and image even when the introduction is
            // empty; the image id is resolved through the helper to a drawable resource.
            if (list != null && list.get(pos) != null) {
                holder.description.setText(list.get(pos).getIntroduction());
                holder.description.setVisibility(View.VISIBLE);
                holder.image.setImageResource(mIconResourceHelper.getDrawableIdentifier(
                        list.get(pos).getImageId()));
            } else {
                holder.description.setVisibility(View.GONE);
            }

            // The position is read again at click time, so a recycled card reports the row it
            // currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCardItemSelected(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public TourCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TourCardViewHolder(LayoutInflater.from(parent.getContext()),
                    parent, fragmentType);
        }
    }

    /**
     * Inflates card_items and looks up every card view once. Visibility is set per fragment type
     * here at creation, not per bind: mansions show title and image, languages show the language
     * icon, tours show the download button and hide the progress bar, and any other type keeps the
     * layout defaults.
     */
    private class TourCardViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView description;
        private ImageView image;
        private ImageView languageImage;
        private Button download;
        private LinearLayout downloadProgress;
        private TourCardViewHolder(LayoutInflater inflater,
                                   ViewGroup parent, int fragmentType) {
            super(inflater.inflate(R.layout.card_items, parent, false));
            title = (TextView) itemView.findViewById(R.id.card_title);
            TypefaceUtils.setTypeFace(title, Typeface.NORMAL);
            description = (TextView) itemView.findViewById(R.id.card_description);
            TypefaceUtils.setTypeFace(description, Typeface.NORMAL);
            image = (ImageView) itemView.findViewById(R.id.card_image);
            languageImage = (ImageView) itemView.findViewById(R.id.card_language_image);
            download = (Button) itemView.findViewById(R.id.item_download_button);
            TypefaceUtils.setTypeFace(download, Typeface.NORMAL);
            downloadProgress = (LinearLayout) itemView
                    .findViewById(R.id.item_downloading_progress);
            if (fragmentType == TourSelectionFragment.FRAGMENT_TYPE_MANSIONS) {
                title.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
            } else if (TourSelectionFragment.FRAGMENT_TYPE_LANGUAGES == fragmentType) {
                languageImage.setVisibility(View.VISIBLE);
            } else if (TourSelectionFragment.FRAGMENT_TYPE_TOURS == fragmentType) {
                download.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the mansions type acts on a click; for other types the selection is logged and ignored.
     */
    public void onCardItemSelected(int position) {
        FileLog.d(TAG, "onCardItemSelected :" + position);
        if (mFragmentType == TourSelectionFragment.FRAGMENT_TYPE_MANSIONS) {
            goToSelectLanguages(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mFragmentType keeps its default of 0.
        if (getArguments() != null) {
            mFragmentType = getArguments().getInt(TourSelectionFragment.FRAGMENT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.mansion_selection_fragment,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mContext is set here, so it is null until the view exists; goToSelectLanguages checks
        // for that.
        mContext = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mNavigationHeader = (TextView)view.findViewById(R.id.screen_navigation_header);
        mBackArrow = (ImageView)view.findViewById(R.id.back_arrow);
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.onBackPressed();
            }
        });
        // Runs last because initScreen needs the views looked up above.
        initScreen();
    }
}
