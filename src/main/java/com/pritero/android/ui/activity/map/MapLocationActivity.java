/*
 * Lets the user pick a point on a Baidu map and broadcasts that point with an address they can
 * edit. The marker starts at the configured coordinates, and that position is reverse geocoded at
 * once. Each map tap moves the marker, shows a "locating" info window and reverse geocodes the
 * tapped point. onGetReverseGeoCodeResult stores the address and coordinates, moves the marker and
 * shows the address in an info window. Tapping that window opens an input dialog; confirming it
 * sends a MapPerimeterClick broadcast and closes the screen. Map lifecycle calls are forwarded to
 * the MapView.
 */
package com.pritero.android.ui.activity.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.boradcast.Boradcast;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.DialogUtil;

public class MapLocationActivity extends Activity implements OnGetGeoCoderResultListener {

	private Context mContext = this;

	/**
	 * The marker icon is created with the activity and recycled in onDestroy.
	 */
	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private Marker mMarkerA;
	
	private ViewSwitcher mViewSwitcher;

	private double latitude, longitude;
	private float mZoomLevel;
	
	/**
	 * The last successful reverse-geocode result; setAddree reads these, and a field missing from
	 * a later result keeps its previous value.
	 */
	private double mLat;
	private double mLong;	
	private String mAddreess;
	
	private GeoCoder mSearch = null; // 搜索模块

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);		

		mMapView = (MapView) findViewById(R.id.content_route_map);
		mBaiduMap = mMapView.getMap();
		// 初始化搜索模块，注册事件监听
	    mSearch = GeoCoder.newInstance();	    
	    // The listener must be registered before fillData, because initContent issues the first
	    // reverse-geocode request.
	    mSearch.setOnGetGeoCodeResultListener(this);
	    
	    fillData();
	    
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
				LatLng llA = new LatLng(point.latitude, point.longitude);
				// The marker moves at once, but mLat and mLong change only when the geocode result
				// arrives, so the broadcast carries the geocoded location.
				mMarkerA.setPosition(llA);
				// 信息窗口显示在标记上方
				Point p = mBaiduMap.getProjection().toScreenLocation(llA);
				// Moving the screen point up 47 pixels and converting it back to a LatLng places
				// the window above the marker icon instead of over it.
				p.y = p.y - 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				
				Button button = new Button(getApplicationContext());
				button.setText("正在定位...");
								
				button.setTextColor(getResources().getColor(R.color.backgroudthree));
				button.setId(R.id.Adapter_Tag_Position);
								
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					// The placeholder window does nothing when tapped; only the window built from
					// a geocode result opens the address dialog.
					public void onInfoWindowClick() {
					}
				};
				
				InfoWindow mInfoWindow = new InfoWindow(button, llInfo, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);

				// 反向地理编码，结果在 onGetReverseGeoCodeResult 中处理
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(llA));
			}

			public boolean onMapPoiClick(MapPoi poi) {
				Toast.makeText(MapLocationActivity.this, poi.getName(), Toast.LENGTH_SHORT).show();
				// The POI name is only toasted; the marker and stored location are not changed by
				// a POI tap.
				return false;
			}
		});
	}

	private void fillData() {
		initHeader();
		initContent();
	}
	
	private void initHeader() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		Button mRefreshBtn = (Button) findViewById(R.id.common_top_post_btn);

		mBackBtn.setOnClickListener(onClick);
		
		mTitle.setText("位置点击更改");
		
		mRefreshBtn.setBackgroundResource(R.drawable.update_ico);
		mRefreshBtn.setOnClickListener(onClick);
	}
	
	private void initContent() {
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.map_location_view_switch);
		
		// parseDouble requires the configured coordinates to be numeric strings; a non-numeric
		// value throws NumberFormatException and stops onCreate.
		latitude = Double.parseDouble(ManageData.mConfigObject.latitude);
		longitude = Double.parseDouble(ManageData.mConfigObject.longitude);
		LatLng nodeLocation = new LatLng(latitude, longitude);

		// 添加Marker
		OverlayOptions ooA = new MarkerOptions().position(nodeLocation).icon(bdA).zIndex(9);
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
		
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));

		mZoomLevel = 18;
		// The map is centred first and then zoomed to level 18, a street-level view for picking a
		// point.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mZoomLevel));

		mBaiduMap.setMyLocationEnabled(true);
		
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(nodeLocation));
	}
	
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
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
		// Location is disabled and the geocoder destroyed before the MapView, and the icon is
		// recycled last once no marker draws it.
		mBaiduMap.setMyLocationEnabled(false);
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		bdA.recycle();
		super.onDestroy();
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult results) {
		// On failure the "locating" placeholder window stays and the stored address and
		// coordinates keep their earlier values.
		if (results == null || results.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapLocationActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// Switches the ViewSwitcher to child 1 once a first result has arrived.
		mViewSwitcher.setDisplayedChild(1);
		
		if(!CommonUtil.strIsNull(results.getAddress()))
			mAddreess = results.getAddress();
		
		if(results.getLocation()!=null&&!CommonUtil.strIsNull(results.getLocation().latitude+""))
			mLat   = results.getLocation().latitude;
		
		if(results.getLocation()!=null&&!CommonUtil.strIsNull(results.getLocation().longitude+""))
			mLong   = results.getLocation().longitude;
				
		LatLng llA = new LatLng(mLat, mLong);		
		mMarkerA.setPosition(llA);

		// 信息窗口显示在标记上方
		LatLng llInfo;
		if (mBaiduMap.getProjection() == null){
			// Without a projection, the window is offset 0.0002 degrees of latitude north as an
			// approximation of the pixel offset used below.
			llInfo = new LatLng(mLat+0.0002, mLong);
		} else {
			Point p = mBaiduMap.getProjection().toScreenLocation(llA);
			p.y = p.y - 47;
			llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
			}

		Button button = new Button(getApplicationContext());
		button.setText(results.getAddress());
		button.setTextColor(getResources().getColor(R.color.backgroudthree));

		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				setAddree();
			}
		};		
		
		InfoWindow mInfoWindow = new InfoWindow(button, llInfo, listener);
		mBaiduMap.showInfoWindow(mInfoWindow);

	}

	private void setAddree() {
		// The intent is filled before the dialog opens; on confirm, only mapAddress is overwritten
		// with the text the user typed.
		final Intent intent = new Intent(Boradcast.BoradcastName.MapPerimeterClick.toString());
		
		intent.putExtra("mapName", "s ");
		intent.putExtra("mapAddress", mAddreess);
		intent.putExtra("mapLatitude", mLat+"");
		intent.putExtra("mapLongitude", mLong+"");
		
		final EditText edit = new EditText(mContext);
		edit.setHint(R.string.City_Location_Input_Hint);
		edit.setText(mAddreess);
		
		DialogUtil.getINTERNAL().showInput(mContext, edit ,R.string.City_Location_Hint_MyBusiness,
				new DialogInterface.OnClickListener() {							
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	String val = edit.getText().toString();
                    	// Empty input only shows a toast; nothing is broadcast and the activity
                    	// stays open.
                    	if(CommonUtil.isNull(val)){
                    		Toast.makeText(MapLocationActivity.this, "请输入地址", Toast.LENGTH_LONG).show();
                    	}else{
                    		intent.putExtra("mapAddress", val);
                    		Boradcast.sendBroadcast(mContext,intent);
                    		// The activity finishes after the broadcast, so each confirmed pick
                    		// sends one broadcast.
                    		finish();
                    	}
                    }
                }).show();
	}
}
