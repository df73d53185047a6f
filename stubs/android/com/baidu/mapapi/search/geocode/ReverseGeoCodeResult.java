/*
 * Stand-in for the Baidu map SDK (ReverseGeoCodeResult), written for this project from its
 * callers; not the real library. The address found for a point, and the point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private final String mAddress;
	private final LatLng mLocation;

	ReverseGeoCodeResult(String address, LatLng location) {
		mAddress = address;
		mLocation = location;
	}

	public String getAddress() {
		return mAddress;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
