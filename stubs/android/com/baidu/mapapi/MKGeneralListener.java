/*
 * Stand-in for the old Baidu map SDK (MKGeneralListener), written for this project from its only
 * caller, map/MapManage; not the real library. The stand-in checks no key and uses no network, so
 * it never calls it.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetPermissionState(int iError);

	void onGetNetworkState(int iError);
}
