/*
 * Stand-in for the Baidu map SDK (BitmapDescriptor), written for this project from its callers;
 * not the real library. Names the drawable a marker is drawn with.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/** No bitmap is held here (only the drawable's id), so there is nothing to free. */
	public void recycle() {
	}
}
