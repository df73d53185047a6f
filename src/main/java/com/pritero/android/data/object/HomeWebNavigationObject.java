/*
 * Holds one navigation link's name, url, type and id as strings.
 */
package com.pritero.android.data.object;

//超链接信息
public class HomeWebNavigationObject
{
	public String sName;
	public String sUrl;
	public String sType;
	public String sId;
}
