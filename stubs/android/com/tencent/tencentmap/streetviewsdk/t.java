/*
 * Stand-in for the Tencent street view SDK (its internal interface t, what a download
 * hands its data to), written for this project from StreetViewShow, its caller; not the real
 * library.
 */
package com.tencent.tencentmap.streetviewsdk;

interface t {

	void a(Exception e);

	boolean a(byte[] data);
}
