/*
 * Stand-in for the Baidu map SDK (ReverseGeoCodeOption), written for this project from its
 * callers; not the real library. The point to look an address up for.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng mLocation;

	public ReverseGeoCodeOption location(LatLng location) {
		mLocation = location;
		return this;
	}
}
