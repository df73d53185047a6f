/*
 * Stand-in for the old Baidu map SDK (GeoPoint), written for this project from its only caller,
 * map/MapManage; not the real library. A point in millionths of a degree.
 */
package com.baidu.mapapi;

public class GeoPoint {

	final int mLatitudeE6;
	final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}
}
