/*
 * Stand-in for the old Baidu map SDK (MKGeocoderAddressComponent), written for this project from
 * its only caller, map/MapManage; not the real library. The parts of a found address.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {

	public String city;
}
