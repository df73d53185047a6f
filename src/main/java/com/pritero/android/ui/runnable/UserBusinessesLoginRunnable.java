/*
 * Logs a merchant account in and returns its id and login key. Account and password are
 * URL-encoded into a GET query, and the URL written to the log has the password masked. On success
 * myHandler receives what=1 with a new UserBusinessesObject; on any exception it receives what=0
 * with the timeout string.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.UserBusinessesObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import java.net.URLEncoder;

import org.json.JSONObject;

public class UserBusinessesLoginRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "UserBusinessesLoginRunnable";

	// 商户账号
	public String mAccount;
	// 密码
	public String mPwd;

	/**
	 * 构造函数
	 * 
	 * @param iRefreshUIContainer
	 *            <code>IRefreshUIContainer</code>的实例
	 */
	public UserBusinessesLoginRunnable(IRefreshUIContainer iRefreshUIContainer)
	{
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run()
	{
		String url = "http://www.service-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business/login&account=%s&password=%s";
		// Encoding stops characters such as & or spaces from splitting the query; the one-argument
		// encode uses the platform default charset, and a null value formats as the text null.
		String account = mAccount == null ? null : URLEncoder.encode(mAccount);
		String pwd = mPwd == null ? null : URLEncoder.encode(mPwd);
		// 日志中不输出密码
		String logUrl = String.format(url, account, "******");
		Message msg = new Message();
		try
		{
			url = String.format(url, account, pwd);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, logUrl);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;

			JSONObject listobj = obj.getJSONObject("list");
			UserBusinessesObject mObject = new UserBusinessesObject();
			// Both values are read as raw objects and converted through Common helpers instead of
			// getJsonInt and getJsonString.
			mObject.sId = Common.objectToInteger(CommonUtil.getJsonObject("id", listobj));
			mObject.sLoginkey = Common.objectToString(CommonUtil.getJsonObject("loginkey", listobj));

			msg.obj = mObject;
			msg.what = 1;
		}
		catch (Exception e)
		{
			// The failure log also uses the masked URL, so the password never reaches either log
			// line.
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, logUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
