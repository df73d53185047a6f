/*
 * Logs a user, business or public account in and hands the resulting id and login key to the UI.
 * mLoginType picks both the endpoint template and the result type, and mAccount and mPwd must be
 * set before run. getInfo fills the template, sends the request, and reports through myHandler:
 * what 1 with the typed result object, or what 0 with a string resource id.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.data.object.tradearea.GongZhongObject;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import org.json.JSONObject;

import java.net.URLEncoder;

public class LoginRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "LoginRunnable";

	/**
	 * 登录的种类，1代表用户登，2代表商户登，3代表公众账号登录
	 */
	public int mLoginType	= 1;

	public String mAccount;
	public String mPwd;
	public String mLoginKey;
	
	public LoginRunnable(IRefreshUIContainer iRefreshUIContainer)
	{
		mIRefreshUIContainer = iRefreshUIContainer;
	}
	
	@Override
	public void run()
	{
		getInfo();
	}
	
	private void getInfo()
	{
		// For an mLoginType outside 1 to 3 the url stays empty, and the second switch then sets no
		// result object.
		String url = "";
		switch (mLoginType)
		{
			case 1:
				url = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/user_login&account=%s&password=%s";
				break;
			case 2:
				url = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business/login&account=%s&password=%s";
				break;
			case 3:
				// Type 3 uses the same endpoint as type 2, with type=1 added.
				url = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business/login&account=%s&password=%s&type=1";
				break;
		}		
		
		Message msg = new Message();
		// URL for logging, with the password masked
		String logUrl = url;
		try
		{
			// This is built before the real URL so the log never shows the password. If encoding
			// mAccount throws, for instance because it is null, logUrl keeps the unfilled template
			// with its %s markers, and that is what the failure branch logs.
			logUrl = String.format(url, URLEncoder.encode(mAccount, "UTF-8"), "******");
			// Account and password are both URL-encoded as UTF-8 before filling the two %s slots,
			// in that order.
			url = String.format(url, URLEncoder.encode(mAccount, "UTF-8"), URLEncoder.encode(mPwd, "UTF-8"));
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, logUrl);
			String json = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject listobj = new JSONObject(json);
			if (checkError(listobj)) return;
			// The login result sits under list as an object; if it is missing, getJSONObject
			// throws and the failure message is sent.
			JSONObject obj = listobj.getJSONObject("list");
			
			switch (mLoginType)
			{
			case 1:
				UserInfoObject mUserInfoObject = new UserInfoObject();
				mUserInfoObject.sId 		= Common.objectToInteger(CommonUtil.getJsonObject("id", obj));
				mUserInfoObject.sLoginkey 	= Common.objectToString(CommonUtil.getJsonObject("loginkey", obj));
				msg.obj = mUserInfoObject;
				break;
			case 2:
				UserBusinessesObject mCompanyObject = new UserBusinessesObject();
				mCompanyObject.sId 			= Common.objectToInteger(CommonUtil.getJsonObject("id", obj));
				mCompanyObject.sLoginkey	= Common.objectToString(CommonUtil.getJsonObject("loginkey", obj));
				msg.obj = mCompanyObject;
				break;
			case 3:
				GongZhongObject mGzObject = new GongZhongObject();
				mGzObject.sId 		= Common.objectToInteger(CommonUtil.getJsonObject("id", obj));
				mGzObject.sLoginkey	= Common.objectToString(CommonUtil.getJsonObject("loginkey", obj));
				msg.obj = mGzObject;
				break;
			}
			// what is set only after the switch, so a conversion that throws above leaves the
			// message to the catch branch.
			msg.what = 1;
		}
		catch(Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, logUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		myHandler.sendMessage(msg);
	}

}
