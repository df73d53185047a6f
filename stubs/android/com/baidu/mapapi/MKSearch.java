/*
 * Stand-in for the old Baidu map SDK (MKSearch), written for this project from its only caller,
 * map/MapManage; not the real library. Not a geocoder: reverseGeocode answers, later on the main
 * looper, with an address made from the point ("纬度<lat> 经度<lng>", six decimals) and, as its city,
 * the city of the baidu.location setting (see BMapManager), or null without one.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class MKSearch {

	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		info.strAddr = String.format(Locale.US, "纬度%.6f 经度%.6f", point.mLatitudeE6 / 1E6, point.mLongitudeE6 / 1E6);
		String[] place = BMapManager.place();
		info.addressComponents.city = place != null && place.length > 2 ? place[2].trim() : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mListener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
