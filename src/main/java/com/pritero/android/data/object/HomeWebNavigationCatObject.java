/*
 * Holds one navigation category row: name, id and icon as strings.
 */
package com.pritero.android.data.object;

//超链接配置信息
public class HomeWebNavigationCatObject
{
	public String sName;
	public String sId;
	public String sIcon;
}
