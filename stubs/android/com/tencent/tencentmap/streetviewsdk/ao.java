/*
 * Stand-in for the Tencent street view SDK (its internal class ao, a street search's
 * parameters), written for this project from StreetViewShow, its caller; not the real library.
 * h is the point, n.e the search radius in metres (the stand-in finds a street at any point,
 * so the radius changes nothing).
 */
package com.tencent.tencentmap.streetviewsdk;

import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;

class ao {

	GeoPoint h;

	final b n = new b();

	static class b {

		int e;
	}
}
