/*
 * Holds six string attributes of one point and carries them across Android Parcels: latitude,
 * longitude, marker path, marker radius, from set and to set. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR connects the two so the
 * framework can rebuild instances. Setters and toString work only on the in-memory fields.
 */
package com.belritix.smartmansions.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TCrossPoint implements Parcelable {

	/**
	 * Every value stays a string, including the coordinates and the radius; nothing here parses or
	 * checks them, so null or non-numeric text passes through unchanged.
	 */
	private String mLattitude = null;
	private String mLongitude = null;
	private String mMarkerPath = null;
	private String mMarkerRadius = null;
	private String mFromSet = null;
	private String mToSet = null;

	public TCrossPoint() {
	}

	/**
	 * The read order must match writeToParcel exactly, because all six fields are strings:
	 * swapping two reads would, for example, quietly put the longitude into the latitude field.
	 */
	public TCrossPoint(Parcel in) {
		mLattitude = in.readString();
		mLongitude = in.readString();
		mMarkerPath = in.readString();
		mMarkerRadius = in.readString();
		mFromSet = in.readString();
		mToSet = in.readString();
	}

	/**
	 * 
	 * @param lattitude
	 *            - Lattitude
	 * @param longitude
	 *            - Longitude
	 * @param markerpath
	 *            - Path of maker icon to explore
	 * @param markerradius
	 * @param frmst
	 *            - From Set
	 * @param tost
	 *            - To set
	 */
	public TCrossPoint(String lattitude, String longitude, String markerpath,
			String markerradius, String frmst, String tost) {
		mLattitude = lattitude;
		mLongitude = longitude;
		mMarkerPath = markerpath;
		mMarkerRadius = markerradius;
		mFromSet = frmst;
		mToSet = tost;
	}

	@Override
	public int describeContents() {
		// Zero declares that the flattened contents hold no file descriptors, which fits because
		// only strings are written.
		return 0;
	}

	public String getFromSet() {
		return mFromSet;
	}

	public String getLattitude() {
		return mLattitude;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public String getMarkerPath() {
		return mMarkerPath;
	}

	public String getMarkerRadius() {
		return mMarkerRadius;
	}

	public String getToSet() {
		return mToSet;
	}

	public void setFromSet(String frmst) {
		mFromSet = frmst;
	}

	public void setLattitude(String lattitude) {
		mLattitude = lattitude;
	}

	public void setLongitude(String longitude) {
		mLongitude = longitude;
	}

	public void setMarkerPath(String markerpath) {
		mMarkerPath = markerpath;
	}

	public void setMarkerRadius(String markerradius) {
		mMarkerRadius = markerradius;
	}

	public void setToSet(String tost) {
		mToSet = tost;
	}

	@Override
	public String toString() {
		// Builds one "Label :value" line per field, each ending in a newline; a null field prints
		// as "null".
		StringBuilder sb = new StringBuilder();

		sb.append("Lattitude :");
		sb.append(mLattitude);
		sb.append("\n");
		sb.append("Longitude :");
		sb.append(mLongitude);
		sb.append("\n");
		sb.append("MarkerPath :");
		sb.append(mMarkerPath);
		sb.append("\n");
		sb.append("MarkerRadius :");
		sb.append(mMarkerRadius);
		sb.append("\n");
		sb.append("From Set :");
		sb.append(mFromSet);
		sb.append("\n");
		sb.append("To Set :");
		sb.append(mToSet);
		sb.append("\n");

		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLattitude);
		dest.writeString(mLongitude);
		dest.writeString(mMarkerPath);
		dest.writeString(mMarkerRadius);
		dest.writeString(mFromSet);
		dest.writeString(mToSet);
	}

	/**
	 * The framework looks up this public static CREATOR field to unparcel instances;
	 * createFromParcel delegates to the Parcel constructor, and newArray sizes the array.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public TCrossPoint createFromParcel(Parcel in) {
			return new TCrossPoint(in);
		}

		@Override
		public TCrossPoint[] newArray(int size) {
			return new TCrossPoint[size];
		}
	};

}
