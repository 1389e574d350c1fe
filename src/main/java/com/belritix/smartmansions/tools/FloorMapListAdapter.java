/*
 * Binds FloorListItem rows of a floor map list to a row layout that holds a status icon, a label
 * and an extra label. getView inflates a row only when no recycled view is offered and stores that
 * row's views in a ViewHolder tag. It then fills the views from the item at the position, using a
 * normal typeface. onDistroy drops the list reference, after which getCount reports zero.
 */
package com.belritix.smartmansions.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.FloorListItem;
import com.belritix.smartmansions.utils.SimpleListItem;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;

/**
 * This class is a custom adapter for the room items in the ListView of a
 * floor map
 */
public class FloorMapListAdapter extends ArrayAdapter<FloorListItem> {

	private Context mContext;
	private SimpleListItem mListItem;
	private ArrayList<FloorListItem> mListData;
	private ViewHolder mViewHolder;

	public static final String TAG = "FloorMapListAdapter :-";

	static class ViewHolder {
		ImageView mRoomStatusIcon;
		TextView mRoomDetailsTitle;
		TextView mRoomExtraDetailsTitle;
		int position;
	}

	/***
	 * Constructor for the custom adapter
	 * @param context
	 * @param layoutResourceId
	 * @param listData
	 */
	public FloorMapListAdapter(Context context, int layoutResourceId,
			ArrayList<FloorListItem> listData) {
		super(context, layoutResourceId, listData);
		mContext = context;
		mListData = listData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		mListItem = mListData.get(position);
		// A fresh holder is built on every call, but the else branch replaces it with the recycled
		// row's tag, so it is used only for newly inflated rows.
		mViewHolder = new ViewHolder();
		View row = convertView;
		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.floor_map_room_list_item,
					parent, false);

			mViewHolder.mRoomStatusIcon = (ImageView) convertView
					.findViewById(R.id.floor_list_item_icon);

			mViewHolder.mRoomDetailsTitle = (TextView) convertView
					.findViewById(R.id.floor_list_item_label);
			mViewHolder.mRoomExtraDetailsTitle = (TextView) convertView
					.findViewById(R.id.floor_list_item_extra_label);

			// The tag lets a recycled row skip the findViewById lookups the next time it is bound.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Every bind resets the icon and both texts, so a recycled row shows nothing of the item
		// it held before.
		mViewHolder.mRoomStatusIcon.setImageResource(mListItem.getMenuItemIconId());
		mViewHolder.mRoomDetailsTitle.setText(mListItem.getMenuItemLabel());
		TypefaceUtils.setTypeFace(mViewHolder.mRoomDetailsTitle, Typeface.NORMAL);
		mViewHolder.mRoomExtraDetailsTitle.setText(mListItem.getExtraItemLabel());
		TypefaceUtils.setTypeFace(mViewHolder.mRoomExtraDetailsTitle, Typeface.NORMAL);

		return convertView;
	}

	public void onDistroy() {
		if (mListItem != null) {
			mListItem = null;
		}
		if (mListData != null) {
			mListData = null;
		}

	}

}
