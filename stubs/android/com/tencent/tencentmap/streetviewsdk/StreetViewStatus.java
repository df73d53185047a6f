/*
 * Stand-in for the Tencent street view SDK (StreetViewStatus), written for this project
 * from its callers; not the real library. Where the shown street is and where the view looks.
 */
package com.tencent.tencentmap.streetviewsdk;

public class StreetViewStatus {

	public float yawAngle;
	public float pitchAngle;
	public int latitudeE6;
	public int longitudeE6;
	public String svid;
}
