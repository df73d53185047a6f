/*
 * Stand-in for the Tencent street view SDK (its internal interface ad, what a shown street
 * view reports to StreetViewShow), written for this project from StreetViewShow, its caller;
 * not the real library.
 */
package com.tencent.tencentmap.streetviewsdk;

import com.tencent.tencentmap.streetviewsdk.overlay.f;

interface ad {

	boolean onNetException();

	boolean onParserException();

	void onLoadOverlay(f markMgr);

	void onStreetLoaded();
}
