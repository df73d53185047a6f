/*
 * Stand-in for the Baidu map SDK (OnGetGeoCoderResultListener), written for this project from
 * its callers; not the real library.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
