/*
 * Fetches the category list over HTTP on whatever thread runs it and reports to the
 * IRefreshUIContainer given to the constructor. getList builds the request URL, appending cid when
 * mId is positive, and parses the response's "list" array into WebUrlObject entries. It sends what
 * 1 with the list, or what 0 with a string resource id on any exception.
 */
package com.pritero.android.tools.weburl;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebUrlRunnable extends BaseRunnable implements Runnable{
	private final static String mTag = "GetWebUrlRunnable";
	/**
	 * Created once in the constructor and kept across runs; each run appends to it.
	 */
	private List<WebUrlObject> mList;
	public int mId;
	
	public WebUrlRunnable(IRefreshUIContainer iRefreshUIContainer){
		mList = new ArrayList<WebUrlObject>();
		mIRefreshUIContainer = iRefreshUIContainer;
		mList.clear();
	}
	
	@Override
	public void run() {
		getList();
	}
	
	//-统一获取list
	private void getList(){
		String url = "http://www.sample-portal.example/api.php?h=api_business_public/public_url";
		// An id of 0 or below requests the list without a cid filter.
		if(mId > 0){
			url += "&cid=" + mId;
		}
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			//-请求服务器
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			// When checkError reports an error, the method returns without sending any message.
			if(this.checkError(obj)){
				return;
			}
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int j = 0; j < c; j++) {
				JSONObject itemJson = listary.optJSONObject(j);
				WebUrlObject item = new WebUrlObject();
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sName = CommonUtil.getJsonString("title", itemJson);
				item.sUrl = CommonUtil.getJsonString("url", itemJson);
				item.sUrlArr = CommonUtil.getJsonString("list", itemJson);
				item.sIsUrl = CommonUtil.getJsonInt("is_url", itemJson);
				// Read from the top-level object, so every entry carries the same index URL.
				item.sIndexUrl = CommonUtil.getJsonString("index_url", obj);
				mList.add(item);
			}
			//-返回网址列表
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
