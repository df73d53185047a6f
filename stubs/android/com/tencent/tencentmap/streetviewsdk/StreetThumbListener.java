/*
 * Stand-in for the Tencent street view SDK (StreetThumbListener), written for this project
 * from its callers; not the real library.
 */
package com.tencent.tencentmap.streetviewsdk;

import android.graphics.Bitmap;

public interface StreetThumbListener {

	void onGetThumb(Bitmap thumb);

	void onGetThumbFail();
}
