/*
 * Holds a market category's id, title and product count as strings.
 */
package com.pritero.android.data.object;

public class MarketCatObject
{
	public String sId;//ID
	public String sTitle;//标题
	public String sSort;//产品数
}
