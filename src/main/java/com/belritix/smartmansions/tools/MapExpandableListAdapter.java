/*
 * Expandable list adapter for map entries. Groups come from mListDataHeader, and each group's
 * children are looked up in mListDataChild under that group's label. Group rows show the label,
 * optionally split into heading, title and subtitle. Child rows show an icon and a label, and a
 * tap on the icon is passed to OnChildIconClickListener with the group and child positions. Ids
 * are plain positions and are declared unstable.
 */
package com.belritix.smartmansions.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.instrumentation.IConstants;
import com.belritix.smartmansions.utils.FloorListItem;
import com.belritix.smartmansions.utils.SimpleListItem;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.List;
import java.util.Map;

public class MapExpandableListAdapter extends BaseExpandableListAdapter
		implements IConstants {

	private Context mContext;
	private List<FloorListItem> mListDataHeader; // header titles
	// child data in format of header title, child title
	private Map<String, List<FloorListItem>> mListDataChild;
	/**
	 * Called from each child icon's click handler with the group and child positions.
	 */
	private OnChildIconClickListener mChildIconClickListener;
	public static final String TAG = "MapExpandableListAdapter -";

	public MapExpandableListAdapter(Context context,
			List<FloorListItem> listDataHeader,
			Map<String, List<FloorListItem>> listChildData,
			OnChildIconClickListener childIconClickListener) {
		this.mContext = context;
		this.mListDataHeader = listDataHeader;
		this.mListDataChild = listChildData;
		this.mChildIconClickListener = childIconClickListener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {

		// Children are keyed by the group's label, so two groups with the same label share one
		// child list.
		String key = mListDataHeader.get(groupPosition).getMenuItemLabel();
		List<FloorListItem> listChilds = mListDataChild.get(key);
		// Callers must stay below getChildrenCount, which is 0 when the label has no entry in the
		// map.
		return listChilds.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final SimpleListItem listItem = (SimpleListItem) getChild(
				groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.map_list_row, null);
		}

		ImageView imgIcon = (ImageView) convertView
				.findViewById(R.id.map_list_transcript);
		imgIcon.setImageResource(listItem.getMenuItemIconId());
		// A new listener is set on every bind, so a recycled row reports the positions of the item
		// it now shows.
		imgIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mChildIconClickListener.onChildIconClicked(groupPosition, childPosition);
			}
		});

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.map_list_child_label);
		TypefaceUtils.setTypeFace(txtListChild, Typeface.NORMAL);
		txtListChild.setText(listItem.getMenuItemLabel());


		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		List<FloorListItem> listChild = mListDataChild
				.get(mListDataHeader.get(groupPosition).getMenuItemLabel());
		// A group with no map entry shows no children.
		return (listChild != null) ? listChild.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mListDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SimpleListItem listItem = (SimpleListItem) getGroup(groupPosition);
		String parsedData[] = null;

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.maps_list_item, null);
		}
		
		// Labels are split on "-" into heading, title and subtitle
		if (mContext.getResources().getBoolean(R.bool.enable_line_break_feature)) {
			if (!TextUtils.isEmpty(listItem.getMenuItemLabel())) {
				parsedData = listItem.getMenuItemLabel().split("-");
			}
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.map_heading_label);
		TypefaceUtils.setTypeFace(lblListHeader, Typeface.BOLD);
		// The left drawable shows the collapse icon while the group is open and the expand icon
		// while it is closed.
		lblListHeader.setCompoundDrawablesWithIntrinsicBounds((isExpanded ? R.drawable.icon_collapse : R.drawable.icon_expand), 0, 0, 0);
		
		TextView lblListLocation = (TextView) convertView.findViewById(R.id.map_heading_title);
		TypefaceUtils.setTypeFace(lblListLocation, Typeface.NORMAL);
		TextView lblListFloor = (TextView) convertView.findViewById(R.id.map_heading_subtitle);
		TypefaceUtils.setTypeFace(lblListFloor, Typeface.NORMAL);
		
		// Each branch sets visibility explicitly, since a recycled row may have been left with its
		// title or subtitle hidden.
		if (parsedData != null) {
			int stringArrayLength = parsedData.length;
			// Example: "Hall-East Wing-Floor 2" gives heading "Hall", title "East Wing" and
			// subtitle "Floor 2"; parts beyond the third are ignored.
			if (stringArrayLength >=3) {
				lblListHeader.setText(parsedData[0]);
				lblListLocation.setVisibility(View.VISIBLE);
				lblListLocation.setText(parsedData[1]);
				lblListFloor.setVisibility(View.VISIBLE);
				lblListFloor.setText(parsedData[2]);
			} else if (stringArrayLength >=2) {
				lblListHeader.setText(parsedData[0]);
				lblListLocation.setVisibility(View.VISIBLE);
				lblListLocation.setText(parsedData[1]);
				lblListFloor.setVisibility(View.GONE);
			} else if (stringArrayLength >=1){
				lblListHeader.setText(parsedData[0]);
				lblListLocation.setVisibility(View.GONE);
				lblListFloor.setVisibility(View.GONE);
			} else {
				// Reached when the label is only dashes, because split drops trailing empty
				// strings and returns an empty array.
				lblListHeader.setText(listItem.getMenuItemLabel());
				lblListLocation.setVisibility(View.GONE);
				lblListFloor.setVisibility(View.GONE);
			}
			
		} else {
			lblListHeader.setText(listItem.getMenuItemLabel());
			lblListLocation.setVisibility(View.GONE);
			lblListFloor.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are positions, which change when the lists are replaced.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Neither setter calls notifyDataSetChanged; the new data is read on the next bind or count.
	 */
	public void setListDataChild(
			Map<String, List<FloorListItem>> mapsListChildWithIcons) {
		this.mListDataChild = mapsListChildWithIcons;
	}
	
	public void setListDataHeader(List<FloorListItem> mapsList) {
		this.mListDataHeader = mapsList;
	}

}
