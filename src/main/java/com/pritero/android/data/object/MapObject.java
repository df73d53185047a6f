/*
 * Location snapshot whose area code and coordinates default to "0", while city and address start
 * as null.
 */
package com.pritero.android.data.object;

public class MapObject
{
	public String code = "0";//区域代码
	public String city;//城市名
	public String address;//当前位置
	public String longitude = "0";//当前坐标的经度
	public String latitude = "0";//当前坐标的纬度
}
