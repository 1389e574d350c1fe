package com.belritix.smartmansions.data;

/**
 * A plain holder for one store's display details. It is not Parcelable, so it cannot be put in a
 * Parcel as is.
 */
public class TStoreDetails
{
	int mIconResId;
	String mStoreName;
	String mOperatingStatus;
	String mStoreAddress;
	String mStorePhone;

	public TStoreDetails()
	{
		// -1 marks "no icon resource". clear restores this value.
		mIconResId = -1;
		mStoreName = null;
		mOperatingStatus = null;
		mStoreAddress = null;
		mStorePhone = null;
	}

	/**
	 * @param iconResId
	 * @param storeName
	 * @param operatingStatus
	 * @param address
	 * @param phone
	 */
	public TStoreDetails(int iconResId, String storeName,
			String operatingStatus, String address, String phone)
	{
		mIconResId = iconResId;
		mStoreName = storeName;
		mOperatingStatus = operatingStatus;
		mStoreAddress = address;
		mStorePhone = phone;
	}

	/**
	 * clear data
	 */
	public void clear()
	{
		mIconResId = -1;
		mStoreName = null;
		mOperatingStatus = null;
		mStoreAddress = null;
		mStorePhone = null;
	}

	/**
	 * @return the Operating Status
	 */
	public String getOperatingStatus()
	{
		return mOperatingStatus;
	}

	/**
	 * @return the Store Address
	 */
	public String getStoreAddress()
	{
		return mStoreAddress;
	}

	/**
	 * Get Store Icon
	 * 
	 * @return icon resource id
	 */
	public int getStoreIcon()
	{
		// Returns -1 when no icon was set. Check for it before using the value as a resource id.
		return mIconResId;
	}

	/**
	 * Get Store Name
	 * 
	 * @return store name
	 */
	public String getStoreName()
	{
		return mStoreName;
	}

	/**
	 * @return the Store Phone
	 */
	public String getStorePhone()
	{
		return mStorePhone;
	}

	/**
	 * @param status
	 */
	public void setOperatingStatus(String status)
	{
		mOperatingStatus = status;
	}

	/**
	 * @param storeAddress
	 *            the Store Address to set
	 */
	public void setStoreAddress(String storeAddress)
	{
		this.mStoreAddress = storeAddress;
	}

	/**
	 * @param iconResId
	 *            the Store Icon Resource Id to set
	 */
	public void setStoreIcon(int iconResId)
	{
		this.mIconResId = iconResId;
	}

	/**
	 * @param storeName
	 *            the Store Name to set
	 */
	public void setStoreName(String storeName)
	{
		this.mStoreName = storeName;
	}

	/**
	 * @param storePhone
	 *            the Store Phone to set
	 */
	public void setStorePhone(String storePhone)
	{
		this.mStorePhone = storePhone;
	}
}
