/*
 * Fetches one page of advertisements for the trade area in mTradeareaID on a worker thread and
 * hands the result to the UI through myHandler from BaseRunnable. Callers set the public fields
 * before running, and run goes straight to getAdList. That method builds the query, parses the
 * JSON reply into AdvertObject items and posts a Message. On success it has what=1, the list in
 * obj and the page count in arg1; on any exception it has what=0 and a string resource id in obj.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.AdvertObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市场广告列表
 */
public class TradeareaAdRunable extends BaseRunnable implements Runnable {
	private static final String mTag = "TradeareaAdRunable";
	
	public int mTradeareaID;
	public int mPage = 1;
	public int mPagesize = 10;
	private List<AdvertObject> adList = new ArrayList<AdvertObject>();

	public TradeareaAdRunable(IRefreshUIContainer mRefreshUIContainer) {
		super();
		this.mIRefreshUIContainer = mRefreshUIContainer;
		adList.clear();
	}
	
	public void run() {
		getAdList();
	}
	
	private void getAdList(){
		// With mTradeareaID 5 and the default paging, the query ends in &bid=5&page=1&pagesize=10.
		String mUrl = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET"
				+ "&h=api_business_zone/adv_list&bid="+mTradeareaID+"&page="+mPage+"&pagesize="+mPagesize;
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, mUrl);
			String content = HttpUrl.Accept(mUrl, mUrl, mRequestTime, null);
			JSONObject jsonObj = new JSONObject(content);
			// If checkError flags the reply, the method returns before sending any message of its
			// own.
			if (checkError(jsonObj)) {return;}

			JSONArray listary = jsonObj.getJSONArray("list");
			for (int i = 0, c = listary.length(); i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				AdvertObject item = new AdvertObject();
				
				item.sName = CommonUtil.getJsonString("name", itemJson);
				// img is read as a path and the host prefix is put in front of it.
				item.sImg = "http://www.tradearea.example" + CommonUtil.getJsonString("img", itemJson);
				item.sUrl = CommonUtil.getJsonString("url", itemJson);
				adList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", jsonObj);
			msg.obj = adList;
			msg.what = 1;
		} catch (Exception e) {
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		this.myHandler.sendMessage(msg);
	}

}
