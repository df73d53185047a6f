/*
 * Background job that reports a visit to a remote API and hands the outcome to
 * WifiService.myHandler as a Message. On success, what is 1 and obj holds the response's res
 * string. On any exception, including a timeout or malformed JSON, what is 0 and obj holds a
 * string resource id.
 */
package com.pritero.android.tools.wifi;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import org.json.JSONObject;

/**
 * post用户id
 * 
 * 
 */
public class WifiPostUidRunnable implements Runnable {

	private static final String mTag = "WifiPostUidRunnable";
	public int mUid;
	public String mTime;

	public void run() {
		this.sendUid();
	}

	private void sendUid() {
		String url = "http://www.service.example/api.php?h=api/visit";
		// Query parameters are appended only when set, so a uid below 1 or an empty time leaves
		// them off the URL.
		if (mUid >= 1) {
			url += "&uid=" + mUid;
		}
		if (!CommonUtil.strIsNull(mTime)) {
			url += "&time=" + mTime;
		}
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, 15000, null);
			JSONObject obj = new JSONObject(content);
			String listobj = obj.getString("res");
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, obj.toString());
			msg.obj = listobj;

			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		WifiService.myHandler.sendMessage(msg);
	}
}
