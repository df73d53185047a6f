package com.pritero.android.map;

/**
 * Address result. Only city and address are filled by MapManage.
 */
public class MapSearchAddrModel {
	/**
	 * 国家编码
	 */
	public String code;
	/**
	 * 地址名称
	 */
	public String name;
	/**
	 *电话
	 */
	public String phone;
	/**
	 * 城市
	 */
	public String city;
	/**
	 * POI信息类型
	 */
	public int type;
	/**
	 * 地址
	 */
	public String address;
}
