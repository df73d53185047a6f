/*
 * Stand-in for the Tencent street view SDK (its internal class overlay.d, the kind of
 * overlay that a StreetViewListener may hand over), written for this project from its callers;
 * not the real library.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

public abstract class d {
}
