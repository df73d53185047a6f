/*
 * Stand-in for Crashlytics, written for this project from its callers; not the real library.
 * Reports nothing anywhere: crashes stay with the app's own handler.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
