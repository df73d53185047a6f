/*
 * Fetches one page of merchants selected by a list of ids and posts them to the UI as MarketObject
 * items built straight from each JSON entry. A successful parse posts what 1 with the list. Any
 * exception posts what 0 with the empty-data string resource rather than the timeout message the
 * sibling requests use.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPersonalSaveListRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "UserPersonalSaveListRunnable";
	public String sIds;	//商户ids
	/**
	 * Both stay at 0 unless the caller sets them, since int fields default to zero, and both are
	 * always written into the query.
	 */
	public int mPage ;	//页码
	public int mPageSize ; //每页数量
	
	private List<MarketObject> mList = new ArrayList<MarketObject>();

	public UserPersonalSaveListRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
		mList.clear();
	}

	@Override
	public void run() {
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_company/list_ids&ids=%s&page=%s&pagesize=%s";
		Message msg = new Message();
		try {
			// String.format fills the three %s slots in order. sIds is inserted unencoded, so a
			// value such as "3,7,12" is sent exactly as written.
			url = String.format(url, sIds,mPage,mPageSize); 
			
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			
			if(checkError(obj)) { 
				return;
			}
			
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i=0; i<c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				MarketObject item = new MarketObject(itemJson);				
				mList.add(item);
			}
				
			msg.what = 1;		
			msg.obj = mList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestEmptyData;
		}
		myHandler.sendMessage(msg);
	}
}
