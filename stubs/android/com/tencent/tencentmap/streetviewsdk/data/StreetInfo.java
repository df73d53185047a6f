/*
 * Stand-in for the Tencent street view SDK (StreetInfo), written for this project from its
 * callers; not the real library. A street's origin: in the stand-in, orix is its longitude and
 * oriy its latitude, both in millionths of a degree (av converts them to a GeoPoint).
 */
package com.tencent.tencentmap.streetviewsdk.data;

public class StreetInfo {

	public double orix;
	public double oriy;

	public StreetInfo(double orix, double oriy) {
		this.orix = orix;
		this.oriy = oriy;
	}
}
