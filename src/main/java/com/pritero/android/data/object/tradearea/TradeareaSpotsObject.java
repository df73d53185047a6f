/*
 * Plain, non-serializable holder for one trade-area member entry with image fields.
 */
package com.pritero.android.data.object.tradearea;

public class TradeareaSpotsObject
{
	public String sName; // 会员名称
	public String sInfo;
	public String sImg;
	public int sMid;
	public int sTid;
	public int sid;
	public String sThumbs; // 头像
}
