/*
 * Shows a route screen with a title naming the chosen travel mode, text lines for the start and
 * end coordinates, and a map that marks both points. The end point comes from the intent's
 * longitude and latitude string extras. The start point comes from the stored GPS fix, or from the
 * saved config coordinates when either GPS value is "0". The map view only gets pause, resume and
 * destroy because the lifecycle overrides below pass those calls on.
 */
package com.pritero.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;

/**
 * 路线：从当前位置到商家，地图上标出起点和终点
 * extra "longitude"、"latitude"：终点坐标；"linetype"：R.array.NearbyLineList 的下标（0公交 1驾车 2步行）
 */
public class HomeNearbyContentRouteActivity extends BaseActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_nearby_content_route);

		Bundle bundle = getIntent().getExtras();
		String longitude = bundle.getString("longitude");
		String latitude = bundle.getString("latitude");
		// Defaults to 0 when the extra is absent, which selects the first entry of
		// R.array.NearbyLineList for the title. The value must be a valid index into that array.
		int lineType = bundle.getInt("linetype", 0);

		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 标题为所选的路线方式
		String[] lineAry = getResources().getStringArray(R.array.NearbyLineList);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText(lineAry[lineType]);

		// 起点：当前定位，没有定位时用保存的坐标
		String startX = ManageData.getMapGpsX();
		String startY = ManageData.getMapGpsY();
		// "0" marks a missing fix. If either coordinate is "0", both are replaced, so the start
		// never mixes one GPS value with one config value.
		if (startX.equals("0") || startY.equals("0")) {
			startX = ManageData.mConfigObject.longitude;
			startY = ManageData.mConfigObject.latitude;
		}
		TextView mStartView = (TextView) findViewById(R.id.nearby_content_route_start);
		mStartView.setText(getString(R.string.Nearby_Content_Route_Start, startX, startY));

		TextView mEndView = (TextView) findViewById(R.id.nearby_content_route_end);
		mEndView.setText(getString(R.string.Nearby_Content_Route_End, longitude, latitude));

		// 地图：起点（有定位时）和终点，以终点为中心
		mMapView = (MapView) findViewById(R.id.content_route_map);
		BaiduMap mBaiduMap = mMapView.getMap();
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		// LatLng takes latitude first, so the extras are swapped into that order here. Both
		// strings must parse as doubles.
		LatLng end = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		// The start marker is left out only when the fallback coordinates are also "0". The start
		// text line above still prints them.
		if (!startX.equals("0") && !startY.equals("0")) {
			mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(Double.parseDouble(startY), Double.parseDouble(startX))).icon(icon));
		}
		// zIndex 9 lifts the end marker above the start marker, which keeps the default z-index.
		mBaiduMap.addOverlay(new MarkerOptions().position(end).icon(icon).zIndex(9));
		// Two status updates run in order: first centre on the end point, then set zoom level 13.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(end));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(13));
	}

	@Override
	protected void onPause() {
		// mMapView is assigned in onCreate, and these forwarding calls rely on that.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
