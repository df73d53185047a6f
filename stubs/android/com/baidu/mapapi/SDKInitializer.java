/*
 * Stand-in for the Baidu map SDK (SDKInitializer), written for this project from its callers; not
 * the real library. The stand-in map needs no native engine, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
