/*
 * Stand-in for the Baidu map SDK (MapView), written for this project from its callers; not the
 * real library. No tiles: a solid-colour area with the markers' icons drawn at their points and
 * the info window's view laid out above its point. A tap on the area (a touch that ends on it,
 * outside the info window) reaches BaiduMap's OnMapClickListener with the point under it; a
 * click on the info window's view reaches its OnInfoWindowClickListener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private static final int MAP_COLOR = 0xFFE9E5DC;

	private final BaiduMap mMap = new BaiduMap(this);
	private InfoWindow mInfoWindow;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setBackgroundColor(MAP_COLOR);
		setWillNotDraw(false);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** Nothing runs in the background of the stand-in, so there is nothing to pause. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		removeAllViews();
		mInfoWindow = null;
	}

	void showInfoWindow(final InfoWindow infoWindow) {
		removeAllViews();
		mInfoWindow = infoWindow;
		infoWindow.mView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (infoWindow.mListener != null)
					infoWindow.mListener.onInfoWindowClick();
			}
		});
		addView(infoWindow.mView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mInfoWindow != null) {
			View view = mInfoWindow.mView;
			Point p = mMap.getProjection().toScreenLocation(mInfoWindow.mPosition);
			int w = view.getMeasuredWidth();
			int h = view.getMeasuredHeight();
			view.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Projection projection = mMap.getProjection();
		for (Marker marker : mMap.mMarkers) {
			if (marker.getPosition() == null || marker.mIcon == null)
				continue;
			Drawable icon = getResources().getDrawable(marker.mIcon.mResourceId);
			int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 32;
			int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 32;
			Point p = projection.toScreenLocation(marker.getPosition());
			icon.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
			icon.draw(canvas);
		}
	}

	/**
	 * Every touch is consumed, but only its end does anything; there is no panning or pinch zoom
	 * here, unlike the SDK's MapView, whose gestures move and zoom the map.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			mMap.click(new Point((int) event.getX(), (int) event.getY()));
		return true;
	}
}
