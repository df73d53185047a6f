/*
 * Stand-in for the Baidu map SDK (BaiduMap), written for this project from its callers; not the
 * real library. Holds the map's centre, zoom level, markers and the one info window, and hands
 * a tap on its MapView to the click listener as the point under the finger.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView mMapView;
	private LatLng mCenter = new LatLng(0, 0);
	private float mZoom = 12;
	final List<Marker> mMarkers = new ArrayList<Marker>();
	private OnMapClickListener mOnMapClickListener;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		if (overlay instanceof Marker)
			mMarkers.add((Marker) overlay);
		mMapView.invalidate();
		return overlay;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.mTarget != null)
			mCenter = update.mTarget;
		if (update.mZoom != null)
			mZoom = update.mZoom;
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	/** No location data is ever handed to the stand-in, so the location layer shows nothing. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Projection getProjection() {
		return new Projection(mCenter, mZoom, mMapView.getWidth(), mMapView.getHeight());
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mMapView.showInfoWindow(infoWindow);
	}

	void click(Point point) {
		if (mOnMapClickListener != null)
			mOnMapClickListener.onMapClick(getProjection().fromScreenLocation(point));
	}

	public interface OnMapClickListener {

		void onMapClick(LatLng point);
	}
}
