/*
 * Stand-in for the Tencent street view SDK (its internal class r, image decoding),
 * written for this project from StreetViewShow, its caller; not the real library.
 */
package com.tencent.tencentmap.streetviewsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class r {

	/** The image in data, or null when it is none. */
	static Bitmap a(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
