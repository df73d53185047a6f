/*
 * Stand-in for the Tencent street view SDK (its internal class g, where the view looks),
 * written for this project from StreetViewShow, its caller; not the real library. b/e set and
 * read the yaw, c/f the pitch, in degrees.
 */
package com.tencent.tencentmap.streetviewsdk;

class g {

	private static final g INSTANCE = new g();

	private float mYaw;
	private float mPitch;

	static g a() {
		return INSTANCE;
	}

	synchronized void b(float yaw) {
		mYaw = yaw;
	}

	synchronized void c(float pitch) {
		mPitch = pitch;
	}

	synchronized float e() {
		return mYaw;
	}

	synchronized float f() {
		return mPitch;
	}
}
