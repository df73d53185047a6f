/*
 * Looks up the weather for mCity and posts a WeatherObject holding the city code, the temperature,
 * and the two weather texts stored as morning and evening. Success posts what 1 with the object,
 * and any exception posts what 0 with an error string resource.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.WeatherObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;

import org.json.JSONObject;

public class WeatherRunnable extends BaseRunnable implements Runnable {
	public String mCity;	//查询天气的城市，必须填

	private WeatherObject mObject = new WeatherObject();

	private static final String mTag = "WeatherRunnable";
	
	public WeatherRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		// With no city the method returns before any request is made and no message is sent, so
		// the UI gets no reply at all.
		if (mCity == null || mCity.equals("")) {
			return;
		}
		
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api/weather&city=%s";
		// The one-argument URLEncoder.encode uses the platform's default charset, so a non-ASCII
		// city name is encoded in that charset.
		url = String.format(url, URLEncoder.encode(mCity));
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);	
			
			if(checkError(obj)) {
				return;
			}
			
			JSONObject listobj = obj.getJSONObject("list");	
			mObject.sCityCode = CommonUtil.getJsonString("code", listobj);
			mObject.sTemperature = CommonUtil.getJsonString("temp", listobj);
			mObject.sMorning = CommonUtil.getJsonString("mw", listobj);
			mObject.sEvening = CommonUtil.getJsonString("lw", listobj);
			
			// The same mObject instance is reused and overwritten on every run, so a receiver
			// holding it sees the next run's values.
			msg.obj = mObject;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

}
