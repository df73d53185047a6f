/*
 * Stand-in for the old Baidu map SDK (LocationListener), written for this project from its only
 * caller, map/MapManage; not the real library.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
