/*
 * Registers a business account through a single GET request built from the public fields, then
 * posts the returned login key to myHandler. Each field is added only when non-empty. Account,
 * password, city and name are UTF-8 URL-encoded, while both phone numbers are appended raw. A
 * password mismatch is reported as what 21 before any request is made, success as what 1 with the
 * loginkey string, and exceptions as what 0 with a string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UserBusinessRegisterRunnable extends BaseRunnable implements Runnable{
	//标签
	private static final String mTag = "UserBusinessRegisterRunnable";
	
	public String sName;//商家
	public String sPassWord;//密码
	public String sCity;//所在城市
	public String sPassWord2;//重复密码
	public String sPhone;//手机号
	public String sAccount;//用户账号
	public String sAskPhone;//推荐人手机号
	
	public UserBusinessRegisterRunnable(IRefreshUIContainer iUIContainer) {
		super.mIRefreshUIContainer = iUIContainer;
	}
	
	@Override
	public void run() {
		String sUrl = "http://www.appserver.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business/reg";
		// If encoding throws, that field is silently omitted and registration proceeds without it.
		if(!CommonUtil.strIsNull(sAccount)){
			try {
				sUrl += "&account="+URLEncoder.encode(sAccount, "UTF-8");//	账号
			} catch (UnsupportedEncodingException e) {
			}
		}
		if(!CommonUtil.strIsNull(sPassWord)){
			try {
				sUrl += "&password="+URLEncoder.encode(sPassWord,"UTF-8");//	密码	
			} catch (UnsupportedEncodingException e) {
			}
		}
		if(!CommonUtil.strIsNull(sCity)){
			try {
				sUrl += "&city="+URLEncoder.encode(sCity,"UTF-8");//	所在城市
			} catch (UnsupportedEncodingException e) {
			}
		}
		if(!CommonUtil.strIsNull(sName)){
			try {
				sUrl += "&name="+URLEncoder.encode(sName,"UTF-8");//公司名字
			} catch (UnsupportedEncodingException e) {
			}
		}
		if(!CommonUtil.strIsNull(sPhone)){
			sUrl += "&mobile="+sPhone;//	手机号
		}
		if(!CommonUtil.strIsNull(sAskPhone)){
			sUrl +="&pyphone="+sAskPhone;//推荐者手机号码
		}
		Message msgMessage = new Message();
		// The mismatch check runs after the URL is built but before any network call, so what 21
		// never involves the server.
		if(!sPassWord.equals(sPassWord2))
		{
			msgMessage.what = 21;
			myHandler.sendMessage(msgMessage);
			return;
		}
		// 日志中隐藏密码
		String sLogUrl = sUrl.replaceAll("&password=[^&]*", "&password=***");
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, sLogUrl);
			String sResult = HttpUrl.Accept(sUrl, sUrl,mRequestTime,null);// 请求
			JSONObject objJson = new JSONObject(sResult);// 返回的数据
			if(checkError(objJson)) return;
			// A missing or non-object "list" throws and is reported as what 0.
			JSONObject listJsonObject = objJson.getJSONObject("list");
			// The obj is the "loginkey" value inside "list", read through
			// CommonUtil.getJsonString.
			msgMessage.obj = CommonUtil.getJsonString("loginkey", listJsonObject);
			msgMessage.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, sLogUrl);
			msgMessage.what = 0;
			msgMessage.obj = com.pritero.android.R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msgMessage);
		
	}

}
