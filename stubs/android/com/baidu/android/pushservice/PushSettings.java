/*
 * Stand-in for the Baidu push service (PushSettings), written for this project from its callers;
 * not the real library. The stand-in logs nothing, so debug mode changes nothing.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	public static void enableDebugMode(Context context, boolean debug) {
	}
}
