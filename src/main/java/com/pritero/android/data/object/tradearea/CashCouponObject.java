/*
 * Serializable holder for one cash coupon. It merges three kinds of data: the coupon itself
 * (prices, end and use times, stock), its merchant (company, address, phone, distance) and a
 * buyer's purchase (buy time, state, code). It has no methods, so each field is set and read
 * directly. The int state codes are explained on the fields that carry them.
 */
package com.pritero.android.data.object.tradearea;

import java.io.Serializable;

/**
 * 现金劵
 * 
 * @description 对应服务器字段
 */
public class CashCouponObject implements Serializable {

	private static final long serialVersionUID = 6700678673688253494L;

	public int sId;
	public String sTitle;
	public String sPrice;
	public String sActPrice;
	public String sDiscript;
	/**
	 * This is an int, unlike the string end-use fields below, so it is stored and compared as a
	 * number rather than as text.
	 */
	public int sEndTime;
	public String sEndUseDay;
	public String sEndUseTime;
	public String sEndUseTimeStr;
	public String sTimeStr;
	public String sImg;
	public int sNum;
	public int sBuyNum;
	public String sTime;
	public int sCId;// 商家ID
	public String sCompany;
	public String sAddress;
	public String sCPhone;
	public String sArrImg;
	public String sDistance;
	public String sTotals;
	public String sState;
	public String sProdouct;
	public String sNumber;
	public String sTwoCode;
	public int sOrderState;
	public String sBuyTime;
	/**
	 * 0 兑换中 1待使用 2已使用 3已退款 4已过期 5赠送未领 6好友赠送
	 */
	public int sBuyState;
	public String sNowTime;
	// 0常规现金券 1赠送现金券
	public int sFreeOwn;
	// 0 所有现金券 1返利现金券 2赠送现金券
	public int sExpend;
	public int sGid;
	public int sValueOrders;
	public int sIsCanBack;

	public int sUid;
	// 0否 1是
	public int sReserve;
	public int sReserveStr;
	public String sCatId;
	public int sGoodsCatId;
	public String sUserEnableTimeNum;
	public String sUseEnableTime;
	public String sChengNuoShu;
	public String sPricePayLine;
	public String sPricePayVip;
	public int sOrders;
	public int sOwnSend;
	// 0 未使用 1已使用
	public int sNumRead;
	public int sOver;
	/**
	 * 商家营业期间
	 */
	public String sIn;
	public String sUseMsg;
	public String sVipApplyPhone;

	// 赠送
	public int sZoneUser;
	public int sIsVip;
	public int sSell;
	public String sPriceToShop;

}
