package com.pritero.android.data.object.tradearea;

public class TradeareaNoticeObject
{
	public int sMid;// 会员id
	public int sTid;//商圈 id
	public int sId;// 此条 id
	public String sInfo;// 信息
	public String sImg;//相关图片
	public String sTime;//时间
	public String sThumbs;
	public String sName;
	/**
	 * Numeric timestamp kept beside the display string sTime.
	 */
	public int sTimeStamp;
	
}
