/*
 * Stand-in for the Baidu location SDK (BDLocationListener), written for this project from its
 * callers; not the real library. Receives each location that LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
