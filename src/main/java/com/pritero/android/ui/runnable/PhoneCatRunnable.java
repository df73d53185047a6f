/*
 * Fetches one page of phone-directory categories for a city on a worker thread and reports the
 * result to the UI through myHandler. Callers set mCity, mPage, mPageSize and mCid before running
 * it. run builds the query, parses the JSON "list" array into PhoneCatObject entries and posts a
 * Message. On success what is 1, obj is the list and arg1 is the page count; on any exception what
 * is 0 and obj is a string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.PhoneCatObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneCatRunnable extends BaseRunnable implements Runnable{
	private static final String mTag = "PhoneCatRunnable";
	
	public String mCity; 	// 城市
	public int mPage; 		// 页码
	public int mPageSize;	// 每页条数
	public String mCid; 	// 栏目

	private List<PhoneCatObject> mPhoneCatObject;
	
	public PhoneCatRunnable(IRefreshUIContainer ref) {
		this.mIRefreshUIContainer = ref;
		mPhoneCatObject = new ArrayList<PhoneCatObject>();
	}
	
	public void run() {
		// The four %s slots take city, page, page size and cid in that order; ints print plainly,
		// so page 2 with size 10 gives page=2&pagesize=10.
		String str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_call/cat_2&city=%s&page=%s&pagesize=%s&cid=%s";
		Message msg = new Message();
		mPhoneCatObject.clear();
		
		try {
			str = String.format(str, URLEncoder.encode(mCity.toString(), "UTF-8"), mPage, mPageSize, mCid);
			CommonUtil.systemOutLog(LogType.sys, mTag, str);
			
			String sjson = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(sjson);
			
			// When checkError flags the response, run returns here and this method posts no
			// message.
			if (checkError(obj)) return;
			
			JSONArray listary=obj.getJSONArray("list");
			int c=listary.length();
			for(int i=0;i<c;i++){
				JSONObject aary=listary.optJSONObject(i);
				PhoneCatObject opp = new PhoneCatObject();
				opp.cTitle = CommonUtil.getJsonString("title", aary);
				opp.cId = CommonUtil.getJsonString("id", aary);
				opp.cPic = "http://www.service.example"+CommonUtil.getJsonString("icon", aary);

				mPhoneCatObject.add(opp);
			}
			
			// getInt throws when page_count is absent, so such a response is reported as a failure
			// even though the list parsed.
			msg.arg1 = obj.getInt("page_count");
			// The handler receives this runnable's own list, which the next run clears at its
			// start, so reusing the instance empties data the UI may still hold.
			msg.obj = mPhoneCatObject;
			msg.what = 1;
			
		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
