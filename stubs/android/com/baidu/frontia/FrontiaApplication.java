/*
 * Stand-in for Baidu Frontia (FrontiaApplication), written for this project from its callers;
 * not the real library. A plain Application: the stand-in push service needs no set-up.
 */
package com.baidu.frontia;

import android.app.Application;
import android.content.Context;

public class FrontiaApplication extends Application {

	public static void initFrontiaApplication(Context context) {
	}
}
