/*
 * Stand-in for the Tencent street view SDK (its internal class ac, the streets known and
 * the one shown), written for this project from StreetViewShow, its caller; not the real
 * library.
 */
package com.tencent.tencentmap.streetviewsdk;

import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;

import java.util.HashMap;
import java.util.Map;

class ac {

	private static final ac INSTANCE = new ac();

	private final Map<String, StreetInfo> mStreets = new HashMap<String, StreetInfo>();
	private StreetInfo mCurrent;

	static ac a() {
		return INSTANCE;
	}

	synchronized void a(String svid, StreetInfo info) {
		mStreets.put(svid, info);
	}

	/** Makes the street of svid the one shown; false when no search found it. */
	synchronized boolean b(String svid) {
		mCurrent = mStreets.get(svid);
		return mCurrent != null;
	}

	/** Whether a search found the street of svid. */
	synchronized boolean c(String svid) {
		return mStreets.containsKey(svid);
	}

	/** The street shown, or null. */
	synchronized StreetInfo f() {
		return mCurrent;
	}
}
