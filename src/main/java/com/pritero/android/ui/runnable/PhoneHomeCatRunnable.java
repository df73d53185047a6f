/*
 * Loads the home-screen category list for one city on a worker thread and posts the result to
 * myHandler. sCity must be set before run; a null city throws inside the try and is reported as a
 * failure. On success what is 1 and obj is the list of PhoneHomeCatObject (title and id only); on
 * failure what is 0 and obj is a string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.PhoneHomeCatObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneHomeCatRunnable extends BaseRunnable implements Runnable{
	private static final String mTag = "PhoneHomeCatRunnable";
	
	public String sCity;	//城市

	private List<PhoneHomeCatObject> mPhoneHomeCatObjects;
	
	public PhoneHomeCatRunnable(IRefreshUIContainer ref) {
		this.mIRefreshUIContainer = ref;
		mPhoneHomeCatObjects = new ArrayList<PhoneHomeCatObject>();
	}
	
	public void run() {
		String str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_call/cat_list&city=%s";
		Message msg = new Message();
		mPhoneHomeCatObjects.clear();
		
		try {
			// The city is encoded as UTF-8, so a space becomes + and non-ASCII characters become
			// %XX byte escapes before reaching the query string.
			str = String.format(str, URLEncoder.encode(sCity.toString(), "UTF-8"));
			CommonUtil.systemOutLog(LogType.sys, mTag, str);
			
			String sjson = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(sjson);
			
			// An error response returns early without posting from this method.
			if (checkError(obj)) return;
			
			JSONArray listary=obj.getJSONArray("list");
			int c=listary.length();
			for(int i=0;i<c;i++){
				JSONObject aary=listary.optJSONObject(i);
				PhoneHomeCatObject opp = new PhoneHomeCatObject();
				opp.sTitle = CommonUtil.getJsonString("title", aary);
				opp.sId = CommonUtil.getJsonString("id", aary);

				mPhoneHomeCatObjects.add(opp);
			}
			
			// No arg1 page count is set here, unlike the paged category request, because this call
			// has no paging.
			msg.obj = mPhoneHomeCatObjects;
			msg.what = 1;
			
		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
