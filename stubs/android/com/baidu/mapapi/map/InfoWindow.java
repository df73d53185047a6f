/*
 * Stand-in for the Baidu map SDK (InfoWindow), written for this project from its callers; not
 * the real library. A view shown on the map at a point; a click on it goes to the listener.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View mView;
	final LatLng mPosition;
	final OnInfoWindowClickListener mListener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		mView = view;
		mPosition = position;
		mListener = listener;
	}

	public interface OnInfoWindowClickListener {

		void onInfoWindowClick();
	}
}
