/*
 * Public string fields for one saved business entry, including phone, contact name and
 * price-difference values.
 */
package com.pritero.android.data.object;

public class BusinessCollectObject
{
	public String sId;//收藏id
	public String sUid;//商家id
	public String sPhone;//商家电话
	public String sUserName;//联系人称谓
	public String sMoney;//商家差价
	public String sDealTime;//处理时间
	public String sCostPrice;//所报差价
}
