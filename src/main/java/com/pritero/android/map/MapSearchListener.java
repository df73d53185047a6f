/*
 * Holds a query point as integer micro-degrees, the form that the map SDK's GeoPoint takes.
 */
package com.pritero.android.map;

public abstract class MapSearchListener {

	private int mlongitude; // 经度
	private int mlatitude; // 纬度

	/**
	 * 设置查询的经纬度位置
	 * 
	 * @param longitude
	 *            : 经度
	 * @param latitude
	 *            ：纬度
	 */
	public void setLocation(double longitude, double latitude) {
		// Multiplied by a million and truncated toward zero, so 116.5 becomes 116500000 and -33.25
		// becomes -33250000.
		this.mlongitude = (int) (longitude * 1E6);
		this.mlatitude = (int) (latitude * 1E6);
	}

	public int _longitude() {
		return mlongitude;
	}

	public int _latitude() {
		return mlatitude;
	}
}
