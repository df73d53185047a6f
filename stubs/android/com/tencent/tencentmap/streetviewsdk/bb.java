/*
 * Stand-in for the Tencent street view SDK (its internal class bb, the network type),
 * written for this project from StreetViewShow, its caller; not the real library. The type
 * name of the active network in lower case ("wifi", "mobile"), or "none".
 */
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

class bb {

	static String a(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName().toLowerCase(Locale.US);
	}
}
