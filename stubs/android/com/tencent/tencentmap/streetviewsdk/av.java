/*
 * Stand-in for the Tencent street view SDK (its internal class av, coordinate
 * conversion), written for this project from StreetViewShow, its caller; not the real library.
 * In the stand-in a street's x is its longitude and y its latitude, in millionths of a degree.
 */
package com.tencent.tencentmap.streetviewsdk;

import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;

class av {

	static GeoPoint a(int x, int y) {
		return new GeoPoint(y, x);
	}
}
