/*
 * Serializable profile of one shop: identity, contact details, images, audit state, entered
 * coordinates, and the VIP, own-shop and certification flags. sId, iAudit and the flag fields are
 * ints, while the remaining values stay strings.
 */
package com.pritero.android.data.object;

import java.io.Serializable;

public class UserBusinessesObject implements Serializable
{
	private static final long serialVersionUID = 5566105031457224156L;
	
	public int sId;
	public String sAid;//区域id
	public String sName;//商铺名称
	public String sPhone;//联系电话
	public String sCredit;//商家信用
	public String sCompanyid;//所属企业id
	
	public String sImg;//商铺图片地址
	public String sDown;//店铺海报地址
	public String sDescript;//店铺描述
	public String sNotice;//供求信息通知
	public String sAddress;//商铺地址
	public String sLoginkey;//商铺登陆key
	
	public int iAudit;//审核状态
	public String sSort;//审核时间
	public String sTime;//加入时间
	public String sUserNum;//使用人数
	public String sCoordx;//所填写的经度
	public String sCoordy;//所填写的纬度
	public String sGpsAddress;//所填写的商铺地址
	public String sLowerState;//是否被锁定
	public String sUrl;//企业中心链接
	public String sState;//是否选中
	public int sIsVip;//商家是否为vip商家
	public int sOwnPrice;//是否为自有商铺
	/**
	 * The -1 default lets code tell an unassigned certification state apart from any non-negative
	 * value read from data.
	 */
	public int sQual = -1;//商铺是否已认证
	/**
	 * The zone count starts at 0 until assigned.
	 */
	public int iZoneCount = 0;//商铺区域总数
}
