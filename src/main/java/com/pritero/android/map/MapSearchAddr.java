package com.pritero.android.map;

/**
 * Search listener that receives reverse-geocoded addresses.
 */
public abstract class MapSearchAddr extends MapSearchListener {
	
	/**
	 * 返回结果
	 * @param model ：返回地址实体
	 */
	abstract public void onGetAddrResult(MapSearchAddrModel model);
}
