/*
 * Stand-in for the Tencent street view SDK (its internal class af, the street view
 * itself), written for this project from StreetViewShow, its caller; not the real library. No
 * panorama: a solid-colour view. When it is attached to a window it shows its street: a street
 * that a search found is loaded (the overlays are asked for, then onStreetLoaded); any other
 * svid is a data error (onParserException).
 */
package com.tencent.tencentmap.streetviewsdk;

import android.content.Context;
import android.view.View;

import com.tencent.tencentmap.streetviewsdk.overlay.f;

class af extends View {

	private static final int VIEW_COLOR = 0xFF9DB9D3;

	private static String sSvid;

	private final String mSvid;
	private final ad mCallback;

	af(Context context, String svid, ad callback) {
		super(context);
		mSvid = svid;
		mCallback = callback;
		setBackgroundColor(VIEW_COLOR);
	}

	/** The svid of the street shown last. */
	static String e() {
		return sSvid;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		sSvid = mSvid;
		if (ac.a().b(mSvid)) {
			mCallback.onLoadOverlay(new f());
			mCallback.onStreetLoaded();
		} else {
			mCallback.onParserException();
		}
	}
}
