/*
 * Stand-in for the Tencent street view SDK (its internal class a, the key check), written
 * for this project from StreetViewShow, its caller; not the real library. No server and no key
 * service: every key is taken. The answer comes later on the main looper as a Message whose
 * arg1 is 0 (passed).
 */
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class a {

	void a(Context context, String key, Handler.Callback callback) {
		Message msg = new Handler(Looper.getMainLooper(), callback).obtainMessage();
		msg.arg1 = 0;
		msg.sendToTarget();
	}
}
