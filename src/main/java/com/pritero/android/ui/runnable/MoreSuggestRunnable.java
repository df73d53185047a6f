/*
 * Sends the user's suggestion, contact details and city to the feedback endpoint as a single GET
 * request. The id from the reply's list object goes back through myHandler with what 1. Any
 * exception, including a null field, gives what 0 with a string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MoreSuggestRunnable extends BaseRunnable implements Runnable{

	public String sSuggest;
	public String sContact;
	public String sCity;

	private static final String mTag = "MoreSuggestRunnable";
	
	public MoreSuggestRunnable(IRefreshUIContainer contain){
		this.mIRefreshUIContainer=contain;
	}
	
	public void run(){
		String url="http://www.market.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_feedback/add&content=%s&contact=%s&city=%s";

		Message msg=new Message();

		try {
			// The three values are UTF-8 encoded into the %s slots in order: content, contact,
			// then city.
			url=String.format(url, URLEncoder.encode(this.sSuggest.toString(), "UTF-8"),
					URLEncoder.encode(this.sContact.toString(), "UTF-8"),
					URLEncoder.encode(this.sCity.toString(), "UTF-8"));
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			}
			//取列表
			JSONObject listobj = obj.getJSONObject("list");
			// msg.obj here is the id string read from the list object, not a list.
			msg.obj = CommonUtil.getJsonString("id", listobj);
			msg.what = 1;

		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what=0;
			msg.obj=R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
