/*
 * Stand-in for the Tencent street view SDK (GeoPoint), written for this project from its callers;
 * not the real library. A point in millionths of a degree.
 */
package com.tencent.tencentmap.streetviewsdk.map.basemap;

public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
