/*
 * Adapter for the main sliding menu. Items are registered with add into mItems, each with an
 * optional SlidingMenuItemInterface that decides by item id whether the item is visible and
 * enabled. refresh copies the visible items into mVisibleItems and notifies the list. Every count,
 * lookup and view uses only that visible subset, so nothing shows until refresh has run after the
 * adds.
 */
package com.belritix.smartmansions.tools;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartmansions.R;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;
import java.util.Vector;

public class MainMenuListAdapter extends BaseAdapter
{
	public class SlidingMenuItem
	{
		private int mIconId;
		private int mItemId;
		private String mText = "";
		protected SlidingMenuItemInterface mItemVisibility;

		public SlidingMenuItem(final int itemId, final String text,
				final int iconId, final SlidingMenuItemInterface itemVisibility)
		{
			setItemId(itemId);
			setTitleText(text);
			setIconId(iconId);
			mItemVisibility = itemVisibility;
		}

		public int getIconId()
		{
			return mIconId;
		}

		protected int getItemId()
		{
			return mItemId;
		}

		public String getTitleText()
		{
			return mText;
		}

		/**
		 * This and isVisible return true when no callback was given; otherwise they ask the
		 * callback, passing this item's id.
		 */
		public boolean isEnabled()
		{
			boolean bResult = true;
			if (null != mItemVisibility)
			{
				bResult = mItemVisibility.isMenuItemEnabled(getItemId());
			}
			return bResult;
		}

		public boolean isVisible()
		{
			boolean bResult = true;
			if (null != mItemVisibility)
			{
				bResult = mItemVisibility.isMenuItemVisible(getItemId());
			}
			return bResult;
		}

		public void setIconId(final int iconId)
		{
			mIconId = iconId;
		}

		protected void setItemId(final int itemId)
		{
			mItemId = itemId;
		}

		public void setTitleText(final String text)
		{
			mText = text;
		}
	}

	public interface SlidingMenuItemInterface
	{
		public boolean isMenuItemEnabled(int itemId);

		public boolean isMenuItemVisible(int itemId);
	}

	public class ViewHolder
	{
		public ImageView mIcon;
		private TextView mTitle;

		public ImageView getIcon()
		{
			return mIcon;
		}

		public TextView getTitle()
		{
			return mTitle;
		}

		public void setIcon(final ImageView icon)
		{
			this.mIcon = icon;
		}

		public void setTitle(final TextView title)
		{
			this.mTitle = title;
		}
	}

	public static final String TAG = "MainMenuListAdapter -";

	protected ArrayList<SlidingMenuItem> mItems = new ArrayList<SlidingMenuItem>();
	protected LayoutInflater mInflater;
	/**
	 * Rebuilt from mItems on each refresh; positions in the list view index into this subset, not
	 * into mItems.
	 */
	protected Vector<SlidingMenuItem> mVisibleItems = new Vector<SlidingMenuItem>();

	public MainMenuListAdapter(final LayoutInflater inflater)
	{
		mInflater = inflater;
	}

	public void add(final int itemId, final String text, final int iconId,
			final SlidingMenuItemInterface itemVisibility)
	{
		add(new SlidingMenuItem(itemId, text, iconId, itemVisibility));
	}

	/**
	 * Adding does not change the shown list; call refresh to apply it.
	 */
	public void add(final SlidingMenuItem slidingMenuItem)
	{
		mItems.add(slidingMenuItem);
	}

	@Override
	public int getCount()
	{
		return mVisibleItems.size();
	}

	@Override
	public Object getItem(final int position)
	{
		Object result = null;
		// Positions past the visible count yield null, which getItemId turns into -1 and isEnabled
		// turns into true.
		if (position < getCount())
		{
			result = mVisibleItems.get(position);
		}
		return result;
	}

	@Override
	public long getItemId(final int position)
	{
		long result = -1;
		final SlidingMenuItem menuItem = (SlidingMenuItem) getItem(position);
		if (null != menuItem)
		{
			result = menuItem.getItemId();
		}
		return result;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent)
	{
		final ViewHolder holder;

		// A view without a ViewHolder tag is not reused, and a new row is inflated instead.
		if ((null != convertView) && (null != convertView.getTag()))
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.main_menu_row, null);
			holder.setIcon((ImageView) convertView
					.findViewById(R.id.menu_item_icon));
			holder.setTitle((TextView) convertView
					.findViewById(R.id.menu_item_label));
			
			// Typeface of the sliding menu list item
			TypefaceUtils.setTypeFace(holder.getTitle(), Typeface.NORMAL);
			// The typeface is set only when a row is inflated, since recycled rows keep it.
			convertView.setTag(holder);
		}

		final SlidingMenuItem menuItem = (SlidingMenuItem) getItem(position);
		// For a position past the visible range, the row is returned without new text or icon.
		if (null != menuItem)
		{
			holder.getTitle().setText(menuItem.getTitleText());
			holder.getIcon().setImageResource(menuItem.getIconId());
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(final int position)
	{
		boolean bResult = true;
		final SlidingMenuItem menuItem = (SlidingMenuItem) getItem(position);
		if (null != menuItem)
		{
			bResult = menuItem.isEnabled();
		}
		return bResult;
	}

	public void refresh()
	{
		// Visibility is read again from each item's callback here, so a change in the callback
		// shows only after the next refresh.
		mVisibleItems.clear();
		for (int x = 0; x < mItems.size(); x++)
		{
			final SlidingMenuItem menuItem = mItems.get(x);
			if (menuItem.isVisible())
			{
				mVisibleItems.add(menuItem);
			}
		}
		notifyDataSetChanged();
	}
}
