/*
 * Job posting details for one shop, with contact and end time as strings.
 */
package com.pritero.android.data.object;

public class MarketJobInfoObject
{
	public String sUid;//商铺id
	public String sTitle;//招聘名称
	public String sLinkMan;//联系人
	public String sLinkPhone;//联系方式
	public String sEndTime;//结束时间
	public String sJobInfo;//招聘描述
}
