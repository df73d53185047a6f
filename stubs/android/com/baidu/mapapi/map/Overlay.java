/*
 * Stand-in for the Baidu map SDK (Overlay), written for this project from its callers; not the
 * real library. What BaiduMap.addOverlay returns.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
