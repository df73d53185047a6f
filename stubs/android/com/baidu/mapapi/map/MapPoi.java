/*
 * Stand-in for the Baidu map SDK (MapPoi), written for this project from its callers; not the
 * real library. The stand-in map shows no points of interest, so none is ever tapped.
 */
package com.baidu.mapapi.map;

public class MapPoi {

	private String mName;

	/**
	 * mName is never set, so this always gives null, unlike the Baidu SDK, where a tapped point
	 * carries its name.
	 */
	public String getName() {
		return mName;
	}
}
