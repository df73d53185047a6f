/*
 * Holds a market type's id, name and store count as strings.
 */
package com.pritero.android.data.object;

public class MarketTypeObject
{
	public String sId;
	public String sName;
	public String sSort;//门店数
}
