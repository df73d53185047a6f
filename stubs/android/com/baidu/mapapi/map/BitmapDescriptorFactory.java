/*
 * Stand-in for the Baidu map SDK (BitmapDescriptorFactory), written for this project from its
 * callers; not the real library. Needs no context, as callers use it in field initialisers.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
