/*
 * Stand-in for the Tencent street view SDK (ItemizedOverlay), written for this project from
 * its callers; not the real library. The app draws no items (its listener returns null), so
 * the stand-in has none.
 */
package com.tencent.tencentmap.streetviewsdk.overlay;

public abstract class ItemizedOverlay extends d {
}
