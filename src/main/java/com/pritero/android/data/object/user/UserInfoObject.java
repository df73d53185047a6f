package com.pritero.android.data.object.user;

import java.io.Serializable;

public class UserInfoObject implements Serializable {

	/**
	 * serialVersionUID 1L; changing it invalidates stored serialized users.
	 */
	private static final long serialVersionUID = 1L;

	// 用户信息
	public String sAccount; // 用户账号
	public int sId; // 用户UID
	public int sWatingUse;
	public int sWatingTalk;
	public String sNickName; // 用户昵称
	public String sTrueName;// 真实姓名
	public int sSex = 0;// 用户性别 0保密 1男 2女
	public int sAge = 0;// 用户年龄
	public String sEmail;// 用户邮箱
	public int sBind_Phone = 0;// 是否绑定手机 0未绑 1绑定
	public String sPhone; // 用户电话号码
	public String sCash; // 美惠现金
	public String sCashEarn; // 米卡
	public String sBlackHouse; // 黑房子
	public String sHead;// 用户头像
	public String sBirthday;// 用户生日
	public String sConstellation;// 星座
	public String sHeight;// 用户身高
	public String sCity;// 用户城市
	public String sAddress;// 用户详细地址
	/**
	 * Coin amounts are scaled by ten: an sRockNum of 25 means 2.5 coins.
	 */
	public int sRockNum = 0;// 美惠币 * 10
	public int sRockGetNum = 0;// 活期奖励美惠币金额 *10
	public int sRockTotalNum = 0;// 定期还本收益
	public int sScore = 0;

	public boolean sGet_state = true;
	/**
	 * Non-zero defaults hold until server data overwrites them.
	 */
	public int sPer_chance = 10;

	public int sPerGetNum = 5;
	/**
	 * sIsVip and sIs_Vip carry the same meaning; check which one a given screen reads.
	 */
	public int sIsVip;// 是否是VIP 0否，1是
	public int	sComVipId;//公司ID
	public int sSpeadNum;
	public int sIs_Vip;// 是否是VIP 0否，1是
	public String sLoginkey;
	public int sComNum;
	public String sSignatrue;
}
