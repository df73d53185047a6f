/*
 * Stand-in for the Baidu map SDK (GeoCoder), written for this project from its callers; not the
 * real library and not a geocoder: reverseGeoCode answers, later on the main looper, with an
 * address made from the point itself ("纬度<lat> 经度<lng>", six decimals) and that point.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng location = option.mLocation;
		final String address = String.format(Locale.US, "纬度%.6f 经度%.6f", location.latitude, location.longitude);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null)
					mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address, location));
			}
		});
		return true;
	}

	/** An answer still pending after this reaches no listener. */
	public void destroy() {
		mListener = null;
	}
}
