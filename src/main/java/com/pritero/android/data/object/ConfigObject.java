/*
 * Extends ManagePreference with public fields for app-wide settings and session state: launch
 * count, location, login details, browser switches, user counters, and first-use and notice flags.
 * The initial values here are what a fresh instance holds before anything is assigned. The
 * constructor only passes its Context on to ManagePreference.
 */
package com.pritero.android.data.object;

import android.content.Context;

import com.pritero.android.data.ManagePreference;

public class ConfigObject extends ManagePreference
{
	public int bStartGuideNum = 0;//启动次数
	
	/**
	 * sCity starts as null, while gpsCity starts as an empty string, so the two need different
	 * checks for "not yet set".
	 */
	public String sCity = null;
	public String gpsCity = "";
	/**
	 * Coordinates are kept as strings and start at "0" rather than null, so they can be used
	 * without a null check.
	 */
	public String longitude = "0";//当前坐标的经度
	public String latitude = "0";//当前坐标的纬度
	public boolean bBuilderDataBase = true;
	
	public boolean bIsLogin = false;//是否已登录
	/**
	 * The login type defaults to 0. The key and the three account names start empty rather than
	 * null.
	 */
	public int iLoginType = 0;
	public String sLoginKey = "";
	public String sLoginAccountUser = "";
	public String sLoginAccountBus = "";
	public String sLoginAccountGz = "";
	
	//浏览器设置
	public boolean bBrowserJsEnable = true;
	/**
	 * All four browser switches default to enabled.
	 */
	public boolean bBrowserFlashEnable = true;
	public boolean bBrowserAutoImageEnable = true;
	public boolean bBrowserMultiPointTouchEnable = true;
	public int sUserScore = 0;//积分数
	public int sUserRockNum = 0;//摇奖次数
	public boolean bIsVoice = false;//是否已经录音了！！！
	/**
	 * Cash, reward cash, the VIP phone and the send-message names start as null, unlike most other
	 * strings here.
	 */
	public String sUserCash = null;//用户现金
	public String sUserCashEarn = null;//用户奖励金
	public String sVipApplyPhone = null;//vip申请电话
	public String sSendMesName = null;
	public String sSendMesNameLoginKey = null;
	public int iBusinessOwnPrice = 0;
	/**
	 * Although this counter and several that follow carry an s prefix, they are ints starting at
	 * 0.
	 */
	public int sLoginId = 0;//登陆id
	public int sUserIs_Vip = 0;
	public boolean showNewBtnImg = false;//主页左上角新消息图标是否显示
	public String mLastMsgTime = "0";
	public String SLastStartTime = "0";//上次启动时间
	public int mFirstLong = 0;//是否第一次点击长长优惠
	public int mFirstLongBus = 0;//是否第一次点击长长优惠商家
	public int mFirstPhoneCat = 0;//是否第一次点击
	public int mFirstHot = 0;
	public int sMessageNum = 0;
	public int mLastLoginType = 1;//上次登录的类型
	public int sUserMessage = 0;//用户私信
	public int sUserNotice = 0;//用户新公告
	public int sUserCanUse = 0;//用户是否可以选择开通使用
	public int sUserCanSpeak = 0;//用户是否可以发言
	public int sUserCostCollect = 0;//用户撞单收藏
	public int iUserRegisterSendSmsTime = 0;//用户注册发送短信次数
	public int iBusinessZoneCount = 0;//店铺区域总数
	/**
	 * Wi-Fi notice and auto-load start enabled, while the refresh flag starts disabled.
	 */
	public boolean mNoticeWifi = true;
	public boolean mNeedReflesh = false;
	public boolean iAutoLoad = true;
	public String sUserPhone = "";
	public boolean iBusinessVip = false;
	/**
	 * Requires a Context, which is handed unchanged to the ManagePreference constructor.
	 */
	public ConfigObject(Context context)
	{
		super(context);
	}
}
