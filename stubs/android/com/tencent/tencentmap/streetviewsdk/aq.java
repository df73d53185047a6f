/*
 * Stand-in for the Tencent street view SDK (its internal class aq, a found street),
 * written for this project from StreetViewShow, its caller; not the real library. a is the
 * street's svid.
 */
package com.tencent.tencentmap.streetviewsdk;

class aq {

	String a;
}
