/*
 * Holds one room (stop) of a mansion tour: where it is, its map marker, its media paths, its text
 * and its list of substops, plus counters that decide whether the stop may play again. The object
 * travels between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must stay mirror images, and each substop is packed and unpacked through TMansionSubstop's own
 * parcel code. canPlayStop combines the play count set by setStopPlayCount with the flag set by
 * setMultiPlay.
 */
package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belritix.smartmansions.utils.FileLog;

import java.util.ArrayList;

public class TMansionRoom implements Parcelable {
	private String mRoomNumber;
	private String mFloorNumber;
	private String mFloorName;
	/**
	 * Null after the no-argument constructor. It holds whatever list was passed to the full
	 * constructor or setSubstops, and is always a fresh list after unparceling.
	 */
	private ArrayList<TMansionSubstop> mSubstops;
	private String mAudioPath;
	private String mImagePath;
	private String mMapPath;
	private String mTranscript;
	private String mRoomTitle;
	private String mSubstopText;
	private String mRoomLattitude;
	private String mRoomLongitude;
	private String mRoomAutoAudio;
	private String mRoomMarkerPath;
	private String mRoomMarkerRadius;
	/**
	 * Incremented nowhere here: callers store the count through setStopPlayCount, and canPlayStop
	 * reads it.
	 */
	private int mStopPlayCount;
	/**
	 * Starts true in the no-argument constructor but false (the Java default) in the full
	 * constructor, which does not assign it.
	 */
	private boolean mMultiPlay;
	private int mSetValue;
	private String mAvailableText;

	/**
	 * Multi-play starts enabled, so a room built this way can replay until setMultiPlay says
	 * otherwise. mAvailableText is left at its default null.
	 */
	public TMansionRoom() {
		mRoomNumber = null;
		mFloorNumber = null;
		mFloorName = null;
		mSubstops = null;
		mAudioPath = null;
		mImagePath = null;
		mMapPath = null;
		mTranscript = null;
		mRoomTitle = null;
		mSubstopText = null;
		mRoomLattitude = null;
		mRoomLongitude = null;
		mRoomAutoAudio = null;
		mRoomMarkerPath = null;
		mRoomMarkerRadius = null;
		mStopPlayCount = 0;
		mMultiPlay = true;
		mSetValue = 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: fifteen strings, three ints, then
	 * the substop list. Moving one read or write on either side shifts every later field.
	 */
	public TMansionRoom(Parcel in) {
		mRoomNumber = in.readString();
		mFloorNumber = in.readString();
		mFloorName = in.readString();
		mAudioPath = in.readString();
		mImagePath = in.readString();
		mTranscript = in.readString();
		mMapPath = in.readString();
		mRoomTitle = in.readString();
		mSubstopText = in.readString();
		mRoomLattitude = in.readString();
		mRoomLongitude = in.readString();
		mRoomAutoAudio = in.readString();
		mRoomMarkerPath = in.readString();
		mRoomMarkerRadius = in.readString();
		mAvailableText = in.readString();
		mStopPlayCount = in.readInt();
		mSetValue = in.readInt();
		// Booleans cross the parcel as ints: only 1 reads back as true, matching the 1/0 written
		// by writeToParcel.
		mMultiPlay = in.readInt() == 1;
		mSubstops = new ArrayList<TMansionSubstop>();
		in.readList(mSubstops, getClass().getClassLoader());
	}

	/**
	 * Only the string fields and the substop list are set here. The play count and set value stay
	 * 0, multi-play stays false, and the available text stays null. The substops argument is
	 * stored by reference, so later changes to that list show up in this room.
	 */
	public TMansionRoom(String roomNumber, String floorNumber,
			String floorName, ArrayList<TMansionSubstop> substops,
			String audioPath, String imagePath, String mapPath,
			String transcript, String roomTitle, String substopText,
			String roomLat, String roomLng, String roomAutoAudio,
			String roomMarker, String roomRadius)
	{
		mRoomNumber = roomNumber;
		mFloorNumber = floorNumber;
		mFloorName = floorName;
		mSubstops = substops;
		mAudioPath = audioPath;
		mImagePath = imagePath;
		mMapPath = mapPath;
		mTranscript = transcript;
		mRoomTitle = roomTitle;
		mSubstopText = substopText;
		mRoomLattitude = roomLat;
		mRoomLongitude = roomLng;
		mRoomAutoAudio = roomAutoAudio;
		mRoomMarkerPath = roomMarker;
		mRoomMarkerRadius = roomRadius;
	}

	/**
	 * A stop that has never played (count 0) may always play. After that it may replay only with
	 * multi-play on. For example, count 2 with multi-play off gives false, and count 2 with
	 * multi-play on gives true.
	 */
	public boolean canPlayStop() {
		if (mStopPlayCount < 1)
			return true;
		else if (mMultiPlay) {
			return true;
		}

		return false;
	}

	/**
	 * Each non-null substop is cleared before the list is emptied and dropped, so shared substop
	 * objects are wiped too. The play count, set value and multi-play flag keep their values.
	 */
	public void clear() {
		for (TMansionSubstop oSubStop : mSubstops) {
			if (oSubStop != null) {
				oSubStop.clear();
			}
		}
		mSubstops.clear();
		mRoomNumber = null;
		mFloorNumber = null;
		mFloorName = null;
		mSubstops = null;
		mAudioPath = null;
		mImagePath = null;
		mTranscript = null;
		mMapPath = null;
		mSubstopText = null;
		mRoomLattitude = null;
		mRoomLongitude = null;
		mRoomAutoAudio = null;
		mRoomMarkerPath = null;
		mRoomMarkerRadius = null;
		mAvailableText = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAudioPath() {
		return mAudioPath;
	}

	public String getFloorName() {
		return mFloorName;
	}

	public String getFloorNumber() {
		return mFloorNumber;
	}

	public String getImagePath() {
		return mImagePath;
	}

	public String getMapPath() {
		return mMapPath;
	}

	/**
	 * Only the string "1" in any case enables autoplay. Null, "", "0" or "true" all give false.
	 */
	public boolean getRoomAutoplayFeature() {
		if (!TextUtils.isEmpty(mRoomAutoAudio)
				&& mRoomAutoAudio.equalsIgnoreCase("1")) {
			return true;
		}
		return false;
	}

	public String getRoomLattitude() {
		return mRoomLattitude;
	}

	public String getRoomLongitude() {
		return mRoomLongitude;
	}

	public String getRoomMarkerPath() {
		return mRoomMarkerPath;
	}

	public String getRoomMarkerRadius() {
		return mRoomMarkerRadius;
	}

	public String getRoomNumber() {
		return mRoomNumber;
	}
	
	public String getRoomStopAvailableText() {
		return mAvailableText;
	}

	public String getRoomTitle() {
		return mRoomTitle;
	}

	public int getSetValue() {
		return mSetValue;
	}

	public int getStopPlayCount() {
		return mStopPlayCount;
	}

	public String getSubstopText() {
		return mSubstopText;
	}

	public ArrayList<TMansionSubstop> getSubstops() {
		return mSubstops;
	}

	public String getTranscript() {
		return mTranscript;
	}

	public void setAudioPath(String path) {
		mAudioPath = path;
	}

	public void setFloorName(String name) {
		mFloorName = name;
	}

	public void setFloorNumber(String number) {
		mFloorNumber = number;
	}

	public void setImagePath(String path) {
		mImagePath = path;
	}

	public void setMapPath(String mapPath) {
		mMapPath = mapPath;
	}

	/**
	 * Any value other than "1", including null or empty, turns multi-play off. This differs from
	 * the no-argument constructor's default of on.
	 */
	public void setMultiPlay(String strMultiPlay) {
		if (!TextUtils.isEmpty(strMultiPlay)
				&& strMultiPlay.equalsIgnoreCase("1")) {
			mMultiPlay = true;
			return;
		}

		mMultiPlay = false;
		return;
	}

	public void setRoomAutoplayFeature(String autoPlay) {
		mRoomAutoAudio = autoPlay;
	}

	public void setRoomLattitude(String roomLat) {
		mRoomLattitude = roomLat;
	}

	public void setRoomLongitude(String roomLng) {
		mRoomLongitude = roomLng;
	}

	public void setRoomMarkerPath(String marker) {
		mRoomMarkerPath = marker;
	}

	public void setRoomMarkerRadius(String radius) {
		mRoomMarkerRadius = radius;
	}

	public void setRoomNumber(String number) {
		mRoomNumber = number;
	}
	
	public void setRoomStopAvailableText(String text) {
		mAvailableText = text;
	}

	public void setRoomTitle(String roomTitle) {
		mRoomTitle = roomTitle;
	}

	public void setSetValue(int setVal) {
		mSetValue = setVal;
	}

	/**
	 * Logs the room number with the new count before storing it, so a trace shows which room's
	 * count changed.
	 */
	public void setStopPlayCount(int playCount) {
		FileLog.d("DEBUG", "setStopPlayCount for room number " + mRoomNumber
				+ " stopPlayCount " + playCount);
		mStopPlayCount = playCount;
	}

	public void setSubstopText(String strSubStopText) {
		mSubstopText = strSubStopText;
	}

	public void setSubstops(ArrayList<TMansionSubstop> substops) {
		mSubstops = substops;
	}

	public void setTranscript(String transcript) {
		mTranscript = transcript;
	}

	/**
	 * Writes only location, marker and playback fields, one per line, for logging. Titles, paths
	 * and substops are left out.
	 */
	@Override
	public String toString() {
		StringBuilder objBuilder = new StringBuilder();

		objBuilder.append("Room Number :").append(mRoomNumber).append("\n");
		objBuilder.append("Room Lattitude :").append(mRoomLattitude)
				.append("\n");
		objBuilder.append("Room Longitude :").append(mRoomLongitude)
				.append("\n");
		objBuilder.append("Room AutoAudio :").append(mRoomAutoAudio)
				.append("\n");
		objBuilder.append("Room MarkerPath :").append(mRoomMarkerPath)
				.append("\n");
		objBuilder.append("Room MarkerRadius :").append(mRoomMarkerRadius)
				.append("\n");
		objBuilder.append("Room Played Count :").append(mStopPlayCount)
				.append("\n");
		objBuilder.append("Room Multi play Feature :").append(mMultiPlay)
				.append("\n");

		return (objBuilder.toString());
	}

	/**
	 * The field order here is the wire format read back by the Parcel constructor. The substop
	 * list goes last through writeList, which writes each TMansionSubstop by its own
	 * writeToParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mRoomNumber);
		dest.writeString(mFloorNumber);
		dest.writeString(mFloorName);
		dest.writeString(mAudioPath);
		dest.writeString(mImagePath);
		dest.writeString(mTranscript);
		dest.writeString(mMapPath);
		dest.writeString(mRoomTitle);
		dest.writeString(mSubstopText);
		dest.writeString(mRoomLattitude);
		dest.writeString(mRoomLongitude);
		dest.writeString(mRoomAutoAudio);
		dest.writeString(mRoomMarkerPath);
		dest.writeString(mRoomMarkerRadius);
		dest.writeString(mAvailableText);
		dest.writeInt(mStopPlayCount);
		dest.writeInt(mSetValue);
		dest.writeInt(mMultiPlay ? 1 : 0);
		dest.writeList(mSubstops);

	}

	/**
	 * Android uses this to rebuild rooms from a parcel, including when a room arrives inside
	 * another parcelled list.
	 */
	public static final Parcelable.Creator<TMansionRoom> CREATOR = new Parcelable.Creator<TMansionRoom>() {
		@Override
		public TMansionRoom createFromParcel(Parcel in) {
			return new TMansionRoom(in);
		}

		@Override
		public TMansionRoom[] newArray(int size) {
			return new TMansionRoom[size];
		}
	};
}
