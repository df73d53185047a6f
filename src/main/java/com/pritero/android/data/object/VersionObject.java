/*
 * Describes one app release. sMust starts false, and the name, url, description, state, time and
 * id are strings.
 */
package com.pritero.android.data.object;

public class VersionObject
{
	public boolean sMust = false;
	public String sName;//版本名称
	public String sUrl;//版本链接
	public String sDescript;//版本描述
	public String sTate;//版本状态
	public String sTime;//版本时间
	public String sId;//版本ID
}
