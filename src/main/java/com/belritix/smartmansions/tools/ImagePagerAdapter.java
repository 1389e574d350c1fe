/*
 * Turns a list of TMansionRoom into one ImageDetailFragment per pager page. Each fragment receives
 * its position, the total count, the tour type, the mansion name and the room numbers of its
 * neighbours. instantiateItem and destroyItem keep a SparseArray of live fragments keyed by
 * position, so getCachedItem can reach them.
 */
package com.belritix.smartmansions.tools;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.displayingbitmaps.ui.ImageDetailFragment;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter
{
	private List<TMansionRoom> mRoomList;
	private String mMansionName;
	/**
	 * Fixed at construction from the list size, or 0 for a null list, so later changes to the list
	 * do not change the page count.
	 */
	private int mRoomCount;
	private int mTourType;


	private SparseArray<ImageDetailFragment> mFragmentsHolded = new SparseArray<ImageDetailFragment>();

	public ImagePagerAdapter(FragmentManager keyFragmentManager,
			List<TMansionRoom> roomList, int tourType,String mansionName)
	{
		super(keyFragmentManager);
		mTourType = tourType;
		mRoomList = roomList;
		mMansionName=mansionName;
		if (mRoomList != null)
		{
			mRoomCount = mRoomList.size();
		}
		else
		{
			mRoomCount = 0;
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		mFragmentsHolded.delete(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Returns the fragment currently instantiated at the given position, or null.
	 */
	public ImageDetailFragment getCachedItem(int position)
	{
		return mFragmentsHolded.get(position, null);
	}

	@Override
	public int getCount()
	{
		return mRoomCount;
	}

	@Override
	public Fragment getItem(int position)
	{
		
		String previousRoomNumber="";
		// For three rooms, position 0 gets an empty previous number and room 1's number as next;
		// position 2 gets room 1's number as previous and an empty next.
		if(position>0){
			previousRoomNumber=mRoomList.get(position-1).getRoomNumber();
		}else{
			previousRoomNumber="";
		}
		String nextRoomNumber="";
		if(position<mRoomCount-1){
			nextRoomNumber=mRoomList.get(position+1).getRoomNumber();
		}else{
			nextRoomNumber="";
		}
		return ImageDetailFragment.newInstance(mRoomList.get(position), position,
				mRoomCount, mTourType,nextRoomNumber,previousRoomNumber,mMansionName);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		Object obj = super.instantiateItem(container, position);
		if (obj instanceof ImageDetailFragment)
		{
			mFragmentsHolded.append(position, (ImageDetailFragment) obj);
		}
		return obj;
	}
}
