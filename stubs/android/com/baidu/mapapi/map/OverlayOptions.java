/*
 * Stand-in for the Baidu map SDK (OverlayOptions), written for this project from its callers;
 * not the real library. What BaiduMap.addOverlay builds an overlay from.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
