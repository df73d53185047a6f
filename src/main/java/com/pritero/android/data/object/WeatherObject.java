/*
 * Holds the current temperature, city code and two cloud-image values as strings.
 */
package com.pritero.android.data.object;

public class WeatherObject
{
	public String sTemperature;//当前气温
	public String sCityCode;//城市代码
	public String sMorning;//早晨云图
	public String sEvening;//晚上云图
}
