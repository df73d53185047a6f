/*
 * Owns the map SDK manager and, when built with a non-null context, starts it at once. It
 * initialises the manager with mKey, sets the location notify intervals, registers a location
 * listener and starts updates. Each non-null location fix writes latitude and longitude as strings
 * into the shared ManageData map object, then runs a reverse geocode whose result fills the same
 * object's city and address. Permission and network errors from the SDK show error dialogs. The
 * public start, stop and location methods use mMapApi directly, so they need a construction with a
 * non-null context and no earlier destroy.
 */
package com.pritero.android.map;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.util.DialogUtil;

public class MapManage {

	private static final String mTag = "MapManage";
	private String mKey = "YOUR_BAIDU_MAP_KEY";
	private boolean mKeyRight = true;
	private Context mContext;

	private BMapManager mMapApi = null;
	/**
	 * Set from the init call's result, and checked by mapInit and setNoitifyInternal.
	 */
	public Boolean mInitState = false;
	private LocationListener MyLocal = null;
	/**
	 * Used as the max and min notify intervals in mapInit.
	 */
	private int mMaxTime = 60;
	private int mMinTime = 10;
	private ManageData mManageData;

	public MapManage(Context context) {
		if (context != null) {
			mManageData = ManageData.getINTERNAL(context);
			mapInit(context);
		}
	}

	/**
	 * Replaces MyLocal with a wrapper that forwards each fix to the given listener. An earlier
	 * registered wrapper is not removed here, and removeMyLocal removes only the latest one.
	 */
	public void registerMyLocal(final MapLocationListener mLocationListener) {
		MyLocal = new LocationListener() {
			@Override
			public void onLocationChanged(Location local) {
				mLocationListener.onLocationChanged(local);
			}
		};
		mMapApi.getLocationManager().requestLocationUpdates(MyLocal);
	}

	public void removeMyLocal() {
		mMapApi.getLocationManager().removeUpdates(MyLocal);
	}

	public void start() {
		mMapApi.start();
	}

	public void stop() {
		mMapApi.stop();
	}

	public void destroy() {
		// Repeat calls do nothing once mMapApi is null, and mInitState keeps its value.
		if (mMapApi != null) {
			mMapApi.destroy();
			mMapApi = null;
		}
	}

	public void setNoitifyInternal(int mMax, int mMin) {
		// Skipped when init did not succeed, so mapInit's call has no effect then, while location
		// registration and start still run.
		if (mInitState) {
			mMapApi.getLocationManager().setNotifyInternal(mMax, mMin);
		}
	}

	public BMapManager getMapManager() {
		return mMapApi;
	}

	private void mapInit(Context context) {
		if (!mInitState && mMapApi == null) {
			mContext = context;
			setInit(mContext, new MapGeneralListener() {
				@Override
				public void onGetPermissionState(int iError) {
					// Only code 300 shows the key error dialog; any other permission code is
					// ignored.
					if (iError == 300) {
						/**
						 * Key 错误
						 */
						DialogUtil
								.getINTERNAL()
								.showError(mContext,
										R.string.Error_Map_Key_Title,
										R.string.Error_Map_Key_Message);
					}
				}

				@Override
				public void onGetNetworkState(int iError) {
					// Every network error code shows the same dialog.
					DialogUtil.getINTERNAL().showError(mContext,
							R.string.Error_Map_NetWork_Title,
							R.string.Error_Map_NetWork_Message);
				}
			});

			setNoitifyInternal(mMaxTime, mMinTime);

			registerMyLocal(new MapLocationListener() {

				@Override
				public void onLocationChanged(Location local) {

					if (local != null) {

						MapSearchAddr addr = new MapSearchAddr() {

							@Override
							public void onGetAddrResult(MapSearchAddrModel data) {
								// code and phone are copied too, but getSearchListener fills only
								// address and city, so these two receive null.
								mManageData.mMapObject.city = data.city;
								mManageData.mMapObject.address = data.address;
								mManageData.mMapObject.code = data.code;
								mManageData.mMapObject.phone = data.phone;
							}
						};

						// Longitude comes first here, matching setLocation's parameter order, and
						// both values are stored in micro-degrees.
						addr.setLocation(local.getLongitude(),
								local.getLatitude());
						mManageData.mMapObject.latitude = String.valueOf(local
								.getLatitude());
						mManageData.mMapObject.longitude = String.valueOf(local
								.getLongitude());
						getAddress(addr);
					}

				}
			});
			start();
		}
	}

	private Boolean setInit(Context context,
			final MapGeneralListener mGeneralListener) {
		mMapApi = new BMapManager(context);
		mInitState = mMapApi.init(mKey, new MKGeneralListener() {
			@Override
			public void onGetPermissionState(int iError) {
				mGeneralListener.onGetPermissionState(iError);
			}

			@Override
			public void onGetNetworkState(int iError) {
				mGeneralListener.onGetNetworkState(iError);
			}
		});
		return mInitState;
	}

	private void getAddress(MapSearchListener mSearch) {
		// A new MKSearch is created and bound to mMapApi for each lookup. GeoPoint takes latitude
		// first, both values in micro-degrees.
		MKSearch search = new MKSearch();
		search.init(mMapApi, getSearchListener(mSearch));
		search.reverseGeocode(new GeoPoint(mSearch._latitude(), mSearch
				._longitude()));
	}

	private MKSearchListener getSearchListener(
			final MapSearchListener mSearch) {
		return new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int iError) {
				// A null result or a non-zero error code is dropped without calling back.
				if (result != null && iError == 0) {
					try {

						// mSearch is cast to MapSearchAddr. A listener of another type, or a null
						// addressComponents, throws inside the try and is only logged.
						MapSearchAddrModel data = new MapSearchAddrModel();
						data.address = result.strAddr;
						data.city = result.addressComponents.city;

						((MapSearchAddr) mSearch).onGetAddrResult(data);

					} catch (Exception ex) {
						Log.e(mTag, "onGetAddrResult Error:" + ex.getMessage());
					}
				}
			}
		};
	}
}
