package com.pritero.android.map;

/**
 * Callback for map SDK errors that are not tied to a particular search.
 */
public interface MapGeneralListener {
	/**
	 * 常用事件监听，用来处理通常的网络错误，授权验证错误等
	 */

	/**
	 * 返回授权验证错误
	 * 
	 * @param iError
	 *            : 验证报错的错误码
	 */
	void onGetPermissionState(int iError);

	/**
	 * 返回地图网络错误
	 * 
	 * @param iError
	 */
	void onGetNetworkState(int iError);
}
