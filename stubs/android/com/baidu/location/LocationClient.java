/*
 * Stand-in for the Baidu location SDK (LocationClient), written for this project from its
 * callers; not the real library. There is no positioning: each start() reports, on the main
 * looper, the place given by the JVM system property
 *
 *   baidu.location=<latitude>,<longitude>[,<city>[,<cityCode>[,<address>]]]
 *   e.g. -Dbaidu.location=22.5431,114.0579,深圳市,340,深圳市福田区深南大道
 *
 * to every registered listener (city, code and address only when the option asks for an
 * address; the address may hold commas). Without the property, or with one that does not
 * parse, the listeners get a failed location (coordinates 4.9E-324, no city).
 * The property is read at each start(), so a test may set it before the screen starts.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROPERTY = "baidu.location";

	private LocationClientOption mOption = new LocationClientOption();
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Reports one location per call and never repeats, whatever scan span the option holds, unlike
	 * the Baidu client, which keeps locating at that interval.
	 */
	public void start() {
		final BDLocation location = locate();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
					listener.onReceiveLocation(location);
			}
		});
	}

	private BDLocation locate() {
		String value = System.getProperty(PROPERTY);
		if (value == null)
			return new BDLocation();
		String[] parts = value.split(",", 5);
		try {
			double latitude = Double.parseDouble(parts[0].trim());
			double longitude = Double.parseDouble(parts[1].trim());
			if (!mOption.mIsNeedAddress)
				return new BDLocation(latitude, longitude, null, null, null);
			return new BDLocation(latitude, longitude, part(parts, 2), part(parts, 3), part(parts, 4));
		} catch (RuntimeException e) {
			return new BDLocation();
		}
	}

	private static String part(String[] parts, int index) {
		return parts.length > index ? parts[index].trim() : null;
	}
}
