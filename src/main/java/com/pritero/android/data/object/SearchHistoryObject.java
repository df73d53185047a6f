/*
 * One search history row, filled by SearchHistoryModel from the title, icon, url, type and id
 * columns.
 */
package com.pritero.android.data.object;

public class SearchHistoryObject
{	
	public String sTitle;
	public String sIcon;
	public String sUrl;
	public String sType;
	public String sId;
}
