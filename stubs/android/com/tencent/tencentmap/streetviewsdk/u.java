/*
 * Stand-in for the Tencent street view SDK (its internal class u, the thumbnail
 * download), written for this project from StreetViewShow, its caller; not the real library.
 * No server: a street that a search found has a small solid-colour PNG as its thumbnail; any
 * other svid fails. The answer comes on the calling thread.
 */
package com.tencent.tencentmap.streetviewsdk;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

class u {

	private static final u INSTANCE = new u();

	private static final int THUMB_COLOR = 0xFF9DB9D3;

	static u a() {
		return INSTANCE;
	}

	void c(String svid, t receiver) {
		if (!ac.a().c(svid)) {
			receiver.a(new FileNotFoundException("no street " + svid));
			return;
		}
		Bitmap thumb = Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(THUMB_COLOR);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
		receiver.a(out.toByteArray());
	}
}
