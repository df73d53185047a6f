/*
 * Exchanges points through a GET request and returns two counts from the reply. The login key is
 * added only when CommonUtil.isNull says it is present, and the score only when it is positive.
 * Success posts what=1 with score in arg1 and rock_num in arg2; any exception posts what=0 with
 * the timeout string.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import org.json.JSONObject;

/**
 * 用户兑换
 */
public class UserExchangeRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "UserExchangeRunnable";

	// 秘钥
	public String mLoginKey;
	// 分数
	public int mScore = 0;

	public UserExchangeRunnable(IRefreshUIContainer iRefreshUIContainer)
	{
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run()
	{
		getInfo();
	}

	/**
	 * 积分兑换
	 */
	private void getInfo()
	{
		String url = "http://www.service-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/exchange";
		// The URL is built before the try so the catch block can log it.
		if (!CommonUtil.isNull(mLoginKey))
		{
			url += "&loginkey=" + mLoginKey;
		}

		// Example: mScore 50 appends &score=50, while mScore 0 or less sends no score parameter.
		if (mScore > 0)
		{
			url += "&score=" + mScore;
		}

		Message msg = new Message();
		try
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;

			JSONObject jsonobj = obj.getJSONObject("list");

			// Both counts travel in the int fields arg1 and arg2, so msg.obj stays null on
			// success.
			msg.arg1 = CommonUtil.getJsonInt("score", jsonobj);
			msg.arg2 = CommonUtil.getJsonInt("rock_num", jsonobj);
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
