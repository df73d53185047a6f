/*
 * Asks the rock endpoint for a result using the user id, login key, coordinates and city that the
 * caller puts in the public fields, then reports back through myHandler from BaseRunnable. run
 * only does work when mOperation is "shaked"; for any other value no request is made and no
 * message is sent. A successful reply gives what 1 and a list holding target, then rock_num, while
 * any exception gives what 0 and a string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LotteryShakedRunnable extends BaseRunnable implements Runnable {
	public String mId;
	public String mLoginKey;
	public String mCoord_x = null;
	public String mCoord_y = null;
	public double mDistance = 40;
	public String mCity;
	public String mOperation;

	private static final String mTag = "LotteryRunnable";

	public LotteryShakedRunnable(IRefreshUIContainer contain) {
		this.mIRefreshUIContainer = contain;
	}

	public void run() {
		if (mOperation.equals("shaked")) {
			this.LotteryShaked();
		}
	}

	/**
	 * 摇一摇
	 * 
	 */
	private void LotteryShaked() {
		String url = "http://www.market.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/rock";
		// 验证用户Id
		if (mId != null) {
			url += "&id=" + mId;
		}
		if (mLoginKey != null) {
			url += "&loginkey=" + mLoginKey;
		}
		if (mCoord_x != null || mCoord_y != null) {
			url += "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
		}

		if (!CommonUtil.isNull(mCity)) {
			url += "&city=" + URLEncoder.encode(mCity);
		}
		// The logged copy keeps the loginkey parameter name but drops its value, so the key never
		// reaches the log; the request itself still uses the full url.
		String logUrl = mLoginKey != null ? url.replace("&loginkey=" + mLoginKey, "&loginkey=") : url;

		Message msg = new Message();
		try {

			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, logUrl);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			// If checkError reports an error the method returns here, and this method sends no
			// message for that case.
			if (checkError(obj)) {
				return;
			}
			// 取列表
			JSONObject listobj = obj.getJSONObject("list");
			// The receiver reads the list by position: index 0 is target and index 1 is rock_num,
			// both as strings.
			List<Object> item = new ArrayList<Object>();
			item.add(listobj.getString("target"));
			item.add(listobj.getString("rock_num"));
			msg.obj = item;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, logUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
