/*
 * Stand-in for the Baidu location SDK (BDLocation), written for this project from its callers;
 * not the real library. One located place: coordinates, city, city code and address.
 * getLocType() tells a fix (161, a network fix) from none (167, a failed location, whose
 * coordinates are 4.9E-324 and whose city and address are null), the values the real SDK uses.
 */
package com.baidu.location;

public class BDLocation {

	private int mLocType;
	private double mLatitude = Double.MIN_VALUE;
	private double mLongitude = Double.MIN_VALUE;
	private String mCity;
	private String mCityCode;
	private String mAddrStr;

	BDLocation(int locType) {
		mLocType = locType;
	}

	BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr) {
		this(161);
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mCityCode = cityCode;
		mAddrStr = addrStr;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
