/*
 * Stand-in for the old Baidu map SDK (MKBusLineResult), written for this project from its only
 * caller, map/MapManage; not the real library. The stand-in searches only answer reverse
 * geocoding, so none is made.
 */
package com.baidu.mapapi;

public class MKBusLineResult {
}
