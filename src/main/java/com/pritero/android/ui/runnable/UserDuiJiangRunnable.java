/*
 * Redeems a prize by sending the login key, prize id, redemption code and coordinates as GET
 * parameters. The coordinates default to "0", so they are sent even when the caller has no
 * location. Success posts what=1 with no payload; any exception posts what=0 with the timeout
 * string.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 兑奖
 */
public class UserDuiJiangRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "UserDuiJiangRunnable";

	// 秘钥
	public String mLoginKey = null;
	// id
	public String mId = null;
	// 经度
	public String mCoord_x = "0";
	// 纬度
	public String mCoord_y = "0";

	// 兑换码
	public String mPwd = null;

	public UserDuiJiangRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String url = "http://www.service-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/use_prize";

		Message msg = new Message();
		try {
			if (mLoginKey != null) {
				url += "&loginkey=" + mLoginKey;
			}
			if (mId != null) {
				url += "&id=" + mId;
			}
			if (mPwd != null) {
				// Only the code is URL-encoded, so a code such as a&b goes out as a%26b and cannot
				// split the query.
				url += "&pwd=" + URLEncoder.encode(mPwd);
			}
			if (mCoord_x != null) {
				url += "&coord_x=" + mCoord_x;
			}
			if (mCoord_y != null) {
				url += "&coord_y=" + mCoord_y;
			}

			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;

			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
