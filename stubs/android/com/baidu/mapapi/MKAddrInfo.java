/*
 * Stand-in for the old Baidu map SDK (MKAddrInfo), written for this project from its only caller,
 * map/MapManage; not the real library. The address found for a point.
 */
package com.baidu.mapapi;

public class MKAddrInfo {

	public String strAddr;

	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
