/*
 * Sends the device's current city and build details to the API and posts the city name the server
 * returns. run waits mSleepTime milliseconds, reads the stored map info from ManageData, and fails
 * early if no city is known. Otherwise it fetches and checks the JSON. what is 1 with the city
 * name String on success, and 0 with a string resource id on failure.
 */
package com.pritero.android.ui.runnable;

import android.os.Build;
import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.data.object.MapObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;

import org.json.JSONObject;

public class RefreshLocationRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "RefreshLocationRunnable";
	
	public int mSleepTime = 1500; // 休眠时间
	
	/**
	 * These default to the running device's build values; callers may overwrite them before run.
	 */
	public String mModel = Build.MODEL; 					// 请求型号
	public String mModelSdk = Build.VERSION.SDK; 			// 手机版本
	public String mAndroidVersion = Build.VERSION.RELEASE; 	// 安卓版本

	public RefreshLocationRunnable(ManageData manageData, IRefreshUIContainer ref) {
		this.mIRefreshUIContainer = ref;
	}

	public void run() {
		Message msg = new Message();
		String str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api/city_get_main&city_pos=%s&model_type=%s&model_sdk=%s&model_version=%s";

		try {
			// The pause (1500 ms by default) happens before the stored location is read; an
			// interrupt lands in the catch and is reported as a failure.
			Thread.sleep(mSleepTime);

			MapObject map = ManageData.getMapInfo();
			String city_name = map.city;
			// With no known city, the failure message is posted here and run returns, so exactly
			// one message is sent on this path.
			if (map.city == null) {
				msg.what = 0;
				msg.obj = R.string.Common_Net_RequestTimeoutError;
				myHandler.sendMessage(msg);
				return;
			}

			// All four query values are URL-encoded, since model names and cities may contain
			// spaces or other reserved characters.
			str = String.format(str, URLEncoder.encode(city_name),
					URLEncoder.encode(mModel), URLEncoder.encode(mModelSdk),
					URLEncoder.encode(mAndroidVersion));
			CommonUtil.systemOutLog(LogType.sys, mTag, str);
			String sjson = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(sjson);

			if (checkError(obj)) return;
			JSONObject listobj = obj.getJSONObject("list");
			// obj is a String on success but an Integer resource id on failure, so the receiver
			// must check what before casting.
			msg.obj = CommonUtil.getJsonString("city_name", listobj);
			msg.what = 1;

		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
