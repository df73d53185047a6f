/*
 * Serializable record of one user order entry with ids, price, score, time and reward values. It
 * also carries the merchant name and order totals, all as strings, under a fixed serialVersionUID.
 */
package com.pritero.android.data.object;

import java.io.Serializable;

public class UserPersonalCostObject implements Serializable
{
	private static final long serialVersionUID = 8431018562271135201L;

	public String sId;//用户撞单服务id
	public String sCid;//商家产品id
	public String sUid;//商家ID
	public String sCost_price;//我的抢折
	public String sScore;//我的截币
	public String sTime;//用户撞单提交时间
	public String sDis_price;//现金加积奖励
	
	public String sCmp_name;//商家名称
	public String sCount;//我的撞单总数
	public String sSum;//商家撞单总数
}
