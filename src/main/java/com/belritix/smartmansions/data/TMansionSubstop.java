/*
 * Holds one substop inside a room: its number, title, media paths, transcript and the text of the
 * main stop it belongs to. It is a Parcelable, so rooms can carry their substop lists across
 * components. The Parcel constructor and writeToParcel must keep the same order of seven strings.
 */
package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fields are package-private, so other classes in this data package can read them without the
 * getters.
 */
public class TMansionSubstop implements Parcelable
{
	String mSubstopNumber;
	String mSubstopTitle;
	String mRoomStop;
	String mAudioPath;
	String mImagePath;
	String mTranscript;
	String mMainstopText;

	public TMansionSubstop()
	{
		mRoomStop = null;
		mAudioPath = null;
		mImagePath = null;
		mTranscript = null;
		mSubstopNumber = null;
		mSubstopTitle =null; 
		mMainstopText = null;
	}
	/**
	 * Reads the seven strings in the order writeToParcel writes them: room stop, title, audio,
	 * image, transcript, number, main stop text. Moving one read shifts every later field.
	 */
	public TMansionSubstop(Parcel in){
		mRoomStop = in.readString();
		mSubstopTitle= in.readString();
		mAudioPath = in.readString();
		mImagePath = in.readString();
		mTranscript = in.readString();
		mSubstopNumber = in.readString();
		mMainstopText= in.readString();
	}

	// stopNumber and stopName are accepted but not stored
	public TMansionSubstop(String stopNumber, String roomStop, String stopName,
			String audioPath, String imagePath, String transcript,
			String subStopNumber, String subStopName, String mainStopText)
	{
		mRoomStop =  roomStop;
		mAudioPath = audioPath;
		mImagePath = imagePath;
		mTranscript = transcript;
		mSubstopNumber = subStopNumber;
		mSubstopTitle = subStopName; 
		mMainstopText = mainStopText;
	}

	/**
	 * Called by TMansionRoom.clear for each substop, so a cleared room also empties the substop
	 * objects it shared.
	 */
	public void clear()
	{
		mRoomStop = null;
		mAudioPath = null;
		mImagePath = null;
		mTranscript = null;
		mSubstopNumber = null;
		mSubstopTitle = null;
		mMainstopText =null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getAudioPath()
	{
		return mAudioPath;
	}

	public String getImagePath()
	{
		return mImagePath;
	}
	
	public String getMainstopText() {
		return mMainstopText;
	}
	
	public String getRoomStop()
	{
		return mRoomStop;
	}
	
	/**
	 * The name returned here is the stored title, set by setSubstopName or the constructor's
	 * subStopName argument.
	 */
	public String getSubstopName()
	{
		return mSubstopTitle;
	}

	public String getSubstopNumber()
	{
		return mSubstopNumber;
	}

	public String getTranscript()
	{
		return mTranscript;
	}
	public void setAudioPath(String path) 
	{
		mAudioPath = path;
	}

	public void setImagePath(String path)
	{
		mImagePath = path;
	}

	public void setMainstopText(String mainstopText) {
		mMainstopText = mainstopText;
	}

	public void setRoomStop(String roomStop) 
	{
		mRoomStop=roomStop;
	}
	
	public void setSubstopName(String name)
	{
		mSubstopTitle = name;
	}

	public void setSubstopNumber(String number)
	{
		  mSubstopNumber= number;
	}

	public void setTranscript(String transcript)
	{
		mTranscript = transcript;
	}
	
	/**
	 * This write order is the wire format. Changing it without changing the Parcel constructor
	 * swaps fields on the receiving side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mRoomStop);
		dest.writeString(mSubstopTitle);
		dest.writeString(mAudioPath);
		dest.writeString(mImagePath);
		dest.writeString(mTranscript);
		dest.writeString(mSubstopNumber);
		dest.writeString(mMainstopText);
	}
	
	public static final Parcelable.Creator<TMansionSubstop> CREATOR
	= new Parcelable.Creator<TMansionSubstop>() {
		
		@Override
		public TMansionSubstop createFromParcel(Parcel in) {
			return new TMansionSubstop(in);
		}

		@Override
		public TMansionSubstop[] newArray(int size) {
			return new TMansionSubstop[size];
		}
	};

}
