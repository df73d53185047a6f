/*
 * Stand-in for the Baidu map SDK (Projection), written for this project from its callers; not
 * the real library. A flat projection: the map's centre sits in the middle of the view and one
 * pixel spans 360 / (256 * 2^zoom) degrees either way.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final LatLng mCenter;
	private final double mDegreesPerPixel;
	private final int mCenterX;
	private final int mCenterY;

	Projection(LatLng center, float zoom, int width, int height) {
		mCenter = center;
		mDegreesPerPixel = 360d / (256d * Math.pow(2, zoom));
		mCenterX = width / 2;
		mCenterY = height / 2;
	}

	public Point toScreenLocation(LatLng latLng) {
		int x = mCenterX + (int) Math.round((latLng.longitude - mCenter.longitude) / mDegreesPerPixel);
		int y = mCenterY - (int) Math.round((latLng.latitude - mCenter.latitude) / mDegreesPerPixel);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(mCenter.latitude - (point.y - mCenterY) * mDegreesPerPixel,
				mCenter.longitude + (point.x - mCenterX) * mDegreesPerPixel);
	}
}
