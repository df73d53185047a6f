/*
 * Stand-in for the old Baidu map SDK (MKLocationManager), written for this project from its only
 * caller, map/MapManage; not the real library. Hands each start() of its BMapManager to the
 * registered listeners.
 */
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {

	final List<LocationListener> mListeners = new ArrayList<LocationListener>();

	MKLocationManager() {
	}

	public void requestLocationUpdates(LocationListener listener) {
		mListeners.add(listener);
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
	}

	/** The stand-in reports once per start(), so the intervals are not kept. */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
	}
}
