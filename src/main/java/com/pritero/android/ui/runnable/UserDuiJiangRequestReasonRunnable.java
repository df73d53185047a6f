/*
 * Fetches the list of complaint reasons as id and title pairs and hands it to the UI through
 * myHandler. The request carries no login key, id or location, only the fixed query. Success posts
 * what=1 with mList; any exception posts what=0 with the timeout string.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.UserDuiJiangRequestReasonObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抱怨原因
 */
public class UserDuiJiangRequestReasonRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "UserDuiJiangRequestReasonRunnable";
	// 秘钥
	public String mLoginKey = null;
	// id
	public String mId = null;
	// 经度
	public String mCoodr_x = "0";
	// 纬度
	public String mCoodr_y = "0";
	// 原因列表
	private List<UserDuiJiangRequestReasonObject> mList = new ArrayList<UserDuiJiangRequestReasonObject>();

	public UserDuiJiangRequestReasonRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
		// Each instance starts with an empty list, but repeated run calls on one instance keep
		// appending to it.
		mList.clear();
	}

	@Override
	public void run() {
		String url = "http://www.service-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/complain_tag";

		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;

			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				UserDuiJiangRequestReasonObject item = new UserDuiJiangRequestReasonObject();
				// The reason id is kept as a string, not parsed to an int.
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sTitle = CommonUtil.getJsonString("title", itemJson);
				mList.add(item);
			}

			// The message carries the runnable's own list object, the same one later runs would
			// append to.
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
