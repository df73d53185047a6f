/*
 * Reads a user's score and chance counts from the server for one of two operations chosen by
 * mOperation. "score" fills the shared UserInfoObject with the chance and score fields and posts
 * it. "getNum" posts per_get_num in arg1 along with that same object. Both post what 1 on success
 * and what 0 with an error string resource when anything throws.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import org.json.JSONObject;

public class UserPersonalScoreRunnable extends BaseRunnable implements Runnable {
	public String mOperation = "";
	private UserInfoObject mObject = new UserInfoObject();
	public String mLoginKey;
	
	private static final String mTag = "UserPersonalSoreRunnable";

	public UserPersonalScoreRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		// Any other value returns without sending a message. mOperation starts empty, so it must
		// be set before run.
		if (mOperation.equals("score"))
			scoreInfo();
		if (mOperation.equals("getNum"))
			getRockNum();
	}

	private void getRockNum() {
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/get_change&loginkey=" + this.mLoginKey;
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			
			JSONObject obj = new JSONObject(content);
			
			if(checkError(obj)) {
				return;
			}
			
			JSONObject jsonObj = obj.getJSONObject("list");
			msg.arg1 = CommonUtil.getJsonInt("per_get_num", jsonObj);
			// mObject is not filled on this path: it carries whatever the last scoreInfo call on
			// this instance stored, or its initial values.
			msg.obj = mObject;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	private void scoreInfo() {
	    String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/prize_chance&loginkey=%s";
		Message msg = new Message();
		try {
			url = String.format(url, this.mLoginKey);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);	
			if(checkError(obj)) {
				return;
			}
			
			JSONObject listobj = obj.getJSONObject("list");
			mObject.sRockNum	= CommonUtil.getJsonInt("rock_num", listobj);	
			mObject.sRockGetNum	= CommonUtil.getJsonInt("rock_get_num", listobj);
			mObject.sRockTotalNum	= CommonUtil.getJsonInt("rock_total_num", listobj);
			mObject.sScore	= CommonUtil.getJsonInt("score", listobj);
			// get_state becomes a boolean where only the value 1 means true; any other number
			// gives false.
			mObject.sGet_state	=CommonUtil.getJsonInt("get_state", listobj) ==1;
			mObject.sPer_chance	=CommonUtil.getJsonInt("per_chance", listobj);
			msg.obj = mObject;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
