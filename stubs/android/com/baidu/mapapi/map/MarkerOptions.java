/*
 * Stand-in for the Baidu map SDK (MarkerOptions), written for this project from its callers;
 * not the real library.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	/** The stand-in draws markers in the order they were added; the level is not kept. */
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(mPosition, mIcon);
	}
}
