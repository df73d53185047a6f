/*
 * Stand-in for the old Baidu map SDK (BMapManager), written for this project from its only caller,
 * map/MapManage; not the real library. No positioning: each start() reports, later on the main
 * looper, the place of the JVM system property used by the location stand-in,
 *   baidu.location=<latitude>,<longitude>[,<city>[,...]]
 * as an android.location.Location to the listeners of getLocationManager(), unless stop() or
 * destroy() came first; without the property, or with one that does not parse, it reports
 * nothing. init() checks no key and always succeeds.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class BMapManager {

	private final MKLocationManager mLocationManager = new MKLocationManager();
	private boolean mStarted;

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}

	public void start() {
		mStarted = true;
		String[] place = place();
		if (place == null || place.length < 2)
			return;
		final Location location = new Location("baidu");
		try {
			location.setLatitude(Double.parseDouble(place[0].trim()));
			location.setLongitude(Double.parseDouble(place[1].trim()));
		} catch (NumberFormatException e) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mStarted)
					return;
				for (LocationListener listener : new ArrayList<LocationListener>(mLocationManager.mListeners))
					listener.onLocationChanged(location);
			}
		});
	}

	public void stop() {
		mStarted = false;
	}

	public void destroy() {
		mStarted = false;
		mLocationManager.mListeners.clear();
	}

	/** The parts of the baidu.location setting, or null without it. */
	static String[] place() {
		String value = System.getProperty("baidu.location");
		return value == null ? null : value.split(",", 5);
	}
}
