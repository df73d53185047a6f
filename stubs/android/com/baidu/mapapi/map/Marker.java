/*
 * Stand-in for the Baidu map SDK (Marker), written for this project from its callers; not the
 * real library. A point on the map with an icon.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private LatLng mPosition;
	final BitmapDescriptor mIcon;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		mIcon = icon;
	}

	/**
	 * Nothing here redraws the map, unlike the SDK.
	 */
	public void setPosition(LatLng position) {
		mPosition = position;
	}

	LatLng getPosition() {
		return mPosition;
	}
}
