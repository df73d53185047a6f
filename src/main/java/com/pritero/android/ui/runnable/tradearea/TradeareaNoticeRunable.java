/*
 * Fetches trade-area notices, either as a page of summaries or as one full notice. mRequestType
 * picks the path and must be 1 or 2 before run is called; any other value does nothing and posts
 * no message. Both paths read the reply's "list" node into TradeareaNoticeObject instances and
 * post a Message to myHandler. On success it has what=1 with the list (and page_count in arg1) or
 * the single item in obj. If anything throws, it has what=0 and a timeout string resource id.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.TradeareaNoticeObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市场公告
 */
public class TradeareaNoticeRunable extends BaseRunnable implements Runnable {
	private static final String mTag = "TradeareaNoticeRunable";
	
	public int mRequestType; //请求类型  1：列表 ，2：单个
	public int mTradeareaId;
	public int mPage;
	public int mPagesize;
	public int mNoticeId; //公告id
	private List<TradeareaNoticeObject> mList = new ArrayList<TradeareaNoticeObject>();

	public TradeareaNoticeRunable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		this.mIRefreshUIContainer = iRefreshUIContainer;
		if (mList !=null) { mList.clear(); }
	}
	
	public void run() {
		switch (mRequestType) {
		case 1:
			getTradeareaNoticeList();
			break;
		case 2:
			getTradeareaNoticeOne();
			break;
		}
	}
	
	private void getTradeareaNoticeList() {
		String suburl = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_zone/notice_list";
		// bid is sent only for a positive mTradeareaId, so 0 leaves the query with no area filter.
		if (mTradeareaId>0) {
			suburl+= "&bid="+mTradeareaId;
		}
		// mPage and mPagesize have no defaults in this class, so if left unset they go out as
		// page=0&pagesize=0.
		suburl += "&page="+mPage+"&pagesize="+mPagesize;;
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, suburl);
			String content = HttpUrl.Accept(suburl, suburl, mRequestTime, null);
			JSONObject jsonObj = new JSONObject(content);
			if (checkError(jsonObj)) {return;}
			
			JSONArray listary = jsonObj.getJSONArray("list");
			for (int i = 0, c = listary.length(); i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				TradeareaNoticeObject item = new TradeareaNoticeObject();
				
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sName = CommonUtil.getJsonString("name", itemJson);
				item.sTid = CommonUtil.getJsonInt("bid", itemJson);
				item.sMid = CommonUtil.getJsonInt("mid", itemJson);
				// time is kept as the numeric timestamp and time_str as its text form.
				item.sTimeStamp = CommonUtil.getJsonInt("time", itemJson);
				item.sTime = CommonUtil.getJsonString("time_str", itemJson);
				// List images get the host prefix put in front of the path; the single-notice path
				// stores img as it is returned.
				item.sImg = "http://www.tradearea.example" + CommonUtil.getJsonString("img", itemJson);
				
				mList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", jsonObj);
			msg.what = 1;
			msg.obj = mList;
		}
		catch (Exception e){
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		this.myHandler.sendMessage(msg);
	}
	
	private void getTradeareaNoticeOne() {
		String suburl = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_zone/notice_info";
		// With mNoticeId 0 or below, the id parameter is left out of the query entirely.
		if (mNoticeId>0) {
			suburl+= "&id="+mNoticeId;
		}
		Message msg = new Message();
		try {
			String content = HttpUrl.Accept(suburl, suburl, mRequestTime, null);
			JSONObject jsonObj = new JSONObject(content);
			if (checkError(jsonObj)) {return;}
			
			// For the detail endpoint, "list" holds one object rather than an array.
			JSONObject itemJson = jsonObj.getJSONObject("list");
			TradeareaNoticeObject item = new TradeareaNoticeObject();
			
			item.sId = CommonUtil.getJsonInt("id", itemJson);
			item.sName = CommonUtil.getJsonString("name", itemJson);
			item.sTid = CommonUtil.getJsonInt("bid", itemJson);
			item.sMid = CommonUtil.getJsonInt("mid", itemJson);
			item.sInfo = CommonUtil.getJsonString("info", itemJson);
			item.sImg = CommonUtil.getJsonString("img", itemJson);
			item.sTime = CommonUtil.getJsonString("time_str", itemJson);
			item.sTimeStamp = CommonUtil.getJsonInt("time", itemJson);
			item.sThumbs = CommonUtil.getJsonString("thumb", itemJson);

			msg.obj = item;
			msg.what = 1;
		}
		catch (Exception e){
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		this.myHandler.sendMessage(msg);
	}

}
