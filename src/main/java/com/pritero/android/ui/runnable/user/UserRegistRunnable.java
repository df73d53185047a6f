/*
 * Drives the registration steps against the server, one step per run() call selected by
 * mOperation: check whether a phone account exists, request a check code, verify that code, then
 * submit the registration details. The first three steps send back the reply's raw "list" string.
 * The last step fills mUserInfoObject with the new id and login key. Every step posts one Message
 * to myHandler: what=1 on success, or what=0 with an error string resource on any exception.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;

import org.json.JSONObject;

public class UserRegistRunnable extends BaseRunnable implements Runnable
{
	private final static String mTag = "UserRegistRunnable";
	public String mAccount;
	public String mCity;
	public String mSex;
	public String mNickName;
	public String mPassWord1;
	public String mPassWord2;
	public String mPhone;
	public String mAuthCode;
	/**
	 * Valid steps are 1 to 4. The int default 0 matches no case, so run() then does nothing.
	 */
	public int mOperation;
	public String mAskPhone;
	/**
	 * Sent as "type" only by registGetCode.
	 */
	public int mType = 0;
	public String mImei = null;
	private UserInfoObject mUserInfoObject = new UserInfoObject();
	
	public UserRegistRunnable(IRefreshUIContainer pIRefreshUIContainer)
	{
		mIRefreshUIContainer = pIRefreshUIContainer;
	}
	
	@Override
	public void run()
	{
		switch (mOperation)
		{
		case 1:
			registPhone();
			break;
		case 2:
			registGetCode();
			break;
		case 3:
			registCodeAuth();
			break;
		case 4:
			registInfo();
			break;
		}

	}

	public void registPhone()
	{
		String str = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET"+
				"&h=api_user/account_check&account=" + mPhone;
		Message msg = new Message();
		CommonUtil.systemOutLog(LogType.sys, mTag, str);
		try
		{
			String content = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
			{
				return;
			}
			// The "list" value is passed to the UI unparsed. getString throws when it is absent,
			// which ends in the what=0 path.
			String liststr = obj.getString("list");
			msg.obj = liststr;
			msg.what = 1;
		} catch (Exception e)
		{
			CommonUtil.systemOutLog(LogType.w, mTag, str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	public void registGetCode()
	{
		String str = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET"+
				"&h=api_user/get_check_code&account=" + mPhone + "&type=" + mType;
		Message msg = new Message();
		CommonUtil.systemOutLog(LogType.sys, mTag, str);
		try
		{
			String content = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
			{
				return;
			}
			String liststr = obj.getString("list");
			msg.obj = liststr;
			msg.what = 1;
		} catch (Exception e)
		{
			CommonUtil.systemOutLog(LogType.w, mTag, str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	public void registCodeAuth()
	{
		String str = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET"+
				"&h=api_user/reg_code_check&account=" + mPhone + "&code=" + mAuthCode;
		Message msg = new Message();
		CommonUtil.systemOutLog(LogType.sys, mTag, str);
		try
		{
			String content = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
			{
				return;
			}
			String liststr = obj.getString("list");
			msg.obj = liststr;
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(LogType.w, mTag, str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	private void registInfo()
	{
		String str = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET"+
				"&h=api_user/user_reg_info";
		// Each parameter is added only when its field is non-null. mAskPhone is tested with
		// strIsNull, which may skip it in more cases than a plain null check.
		if (mPassWord1 != null)
		{
			// The one-argument URLEncoder.encode uses the platform default charset.
			str += "&password=" + URLEncoder.encode(mPassWord1);
		}
		if (mPassWord2 != null)
		{
			str += "&repwd=" + URLEncoder.encode(mPassWord2);
		}
		// mPhone is sent twice, as both "account" and "phone".
		if (mPhone != null)
		{
			str += "&account=" + mPhone; 
		}
		if (mPhone != null)
		{
			str += "&phone=" + mPhone; 
		}
		if(!CommonUtil.strIsNull(mAskPhone))
		{
			str += "&pyphone=" + mAskPhone;
		}
		if (mCity != null)
		{
			str += "&city=" + URLEncoder.encode(mCity);
		}
		if (mImei != null)
		{
			str += "&imei=" + mImei;
		}
		// the passwords are masked before logging
		String logStr = str.replaceAll("&(password|repwd)=[^&]*", "&$1=***");
		CommonUtil.systemOutLog(LogType.sys, mTag, logStr);
		Message msg = new Message();
		try
		{
			String content = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
			{
				return;
			}
			JSONObject listobj = obj.getJSONObject("list");
			// getInt and getString throw on a missing or mistyped key, which sends what=0 instead
			// of a half-filled user.
			mUserInfoObject.sId = listobj.getInt("id");
			mUserInfoObject.sLoginkey = listobj.getString("loginkey");
			msg.obj = mUserInfoObject;
			msg.what = 1;
		} catch (Exception e)
		{
			CommonUtil.systemOutLog(LogType.w, mTag, logStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
