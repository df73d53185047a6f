/*
 * Serializable holder for one entry on the order screen. It pairs merchant fields with item fields
 * such as prices, state and sale count. It has no methods, so callers set and read the public
 * fields directly.
 */
package com.pritero.android.data.object.order;

import java.io.Serializable;

/**
 * 订单界面
 */
public class MarketOrderObject implements Serializable{

	private static final long serialVersionUID = -5236853265193729131L;
	public String sCName;
	public String sArrImg;
	public int sNum;
	public String sAddress;
	public String sDistance;
	public int sCid;
	public String sPhone;
	public String sOldPrice;
	public String sNewPrice;
	
	public int sId;
	public String sTitle;
	public String sPrice;
	public String sImage;
	public String sContent;
	/**
	 * 0验证中，1已通过，2已使用，3已退款，4已过期
	 */
	public String sState;
	
	public String sIsPass;
	public String sEndTime;
	public String sTime;
	public int sSaleNum;
	public int sSendMsg;
	public int sType;
	
}
