/*
 * Calls the invite endpoint with the login key, a phone number and a name, and reports the id the
 * server returns. The caller sets mLoginkey, mPhone and mName, then runs the instance. get builds
 * and logs the request, and myHandler receives what 1 with the id string in obj, or what 0 with a
 * string resource id.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 发送短信
 *
 */
public class SendMessageRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "SendMessageRunnable";
	
	public String mLoginkey;
	/**
	 * These are empty by default, so they are left out of the request unless the caller fills
	 * them.
	 */
	public String mName 	= "";
	public String mPhone 	= "";
	
	public SendMessageRunnable(IRefreshUIContainer iRefreshUIContainer)
	{
		mIRefreshUIContainer = iRefreshUIContainer;
	}
	
	@Override
	public void run()
	{
		get();
	}
	
	private void get()
	{
		String mUrl = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/invite";
		if (!CommonUtil.isNull(mLoginkey)) mUrl += "&loginkey=" + mLoginkey;
		if (!CommonUtil.isNull(mPhone)) mUrl += "&phone=" + mPhone;
		// Only the name is URL-encoded; the phone and login key are appended as given.
		if (!CommonUtil.isNull(mName))	mUrl += "&name=" + URLEncoder.encode(mName);
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, mUrl);
		Message msg = new Message();
		try
		{
			String json = HttpUrl.Accept(mUrl, mUrl, mRequestTime, null);
			JSONObject listobj = new JSONObject(json);
			if (checkError(listobj)) return;
			// optJSONObject gives null when list is missing or not an object; the getString call
			// then throws and the failure message is sent.
			JSONObject obj = listobj.optJSONObject("list");
			msg.obj = obj.getString("id");
			msg.what = 1;
		}
		catch(Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, mUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);		
	}

}
