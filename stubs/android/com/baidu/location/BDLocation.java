/*
 * Stand-in for the Baidu location SDK (BDLocation), written for this project from its callers;
 * not the real library. One located place: coordinates, city, city code and address. A failed
 * location has coordinates 4.9E-324 and a null city and address.
 */
package com.baidu.location;

public class BDLocation {

	private double mLatitude = Double.MIN_VALUE;
	private double mLongitude = Double.MIN_VALUE;
	private String mCity;
	private String mCityCode;
	private String mAddrStr;

	BDLocation() {
	}

	BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mCityCode = cityCode;
		mAddrStr = addrStr;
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
