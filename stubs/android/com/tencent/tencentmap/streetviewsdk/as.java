/*
 * Stand-in for the Tencent street view SDK (its internal class as, the street search),
 * written for this project from StreetViewShow, its caller; not the real library. No server:
 * every point has a street, whose svid is made from the point ("<latE6>_<lngE6>") and which is
 * kept in ac; the answer comes later on the main looper with code 0 (found).
 */
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tencentmap.streetviewsdk.data.StreetInfo;
import com.tencent.tencentmap.streetviewsdk.map.basemap.GeoPoint;

class as {

	private static final as INSTANCE = new as();

	static as b() {
		return INSTANCE;
	}

	void a(Context context, ao param, final a listener) {
		GeoPoint point = param.h;
		final aq poi = new aq();
		poi.a = point.getLatitudeE6() + "_" + point.getLongitudeE6();
		ac.a().a(poi.a, new StreetInfo(point.getLongitudeE6(), point.getLatitudeE6()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onStreetViewSearchResult(0, poi);
			}
		});
	}

	interface a {

		void onStreetViewSearchResult(int errCode, aq poi);
	}
}
