/*
 * Fetches a list of title and subtitle entries from the app server on a worker thread, optionally
 * narrowed by city, and hands the parsed ShowInfoObject list to the UI through myHandler. Callers
 * set mCity and mRunType before running it, because run only performs the fetch when mRunType is
 * 1. Success posts what 1 with the list, and any exception posts what 0 with a string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.data.object.ShowInfoObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowInfoRunnable extends BaseRunnable implements Runnable{
	
	//标签
	private static final String mTag = "ShowInfoRunnable";
	//接口类型
	public int mRunType;
	/**
	 * The same instance is sent as msg.obj and is cleared at the start of the next getList on this
	 * object, so a receiver still holding it sees it emptied.
	 */
	private List<ShowInfoObject> mList = new ArrayList<ShowInfoObject>();
	public String mCity;//城市
	
	public ShowInfoRunnable(IRefreshUIContainer iUIContainer) {
		super.mIRefreshUIContainer = iUIContainer;
	}
	
	@Override
	public void run() {
		// Any mRunType other than 1 does nothing, and no message is sent.
		switch (mRunType) {
        	case 1:
        		getList();
        		break;
        }
		
	}
	
	/**
	 * 大家都在找
	 */
	private void getList(){
		
		String sUrl = "http://www.appserver.example/api.php?h=api_business_zone/diy_catname";
		
		// The city is appended only when strIsNull rejects it as empty. If encoding throws, the
		// parameter is silently left off and the unfiltered list is requested.
		if (!CommonUtil.strIsNull(mCity)) {
			try {
				sUrl+="&cityname="+URLEncoder.encode(mCity, UrlEndcoudStr);
			} catch (UnsupportedEncodingException e) {
			}
		}
		Message msgMessage = new Message();
		mList.clear();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, sUrl);
			String sResult = HttpUrl.Accept(sUrl, sUrl,mRequestTime,null);// 请求
			// A null or non-JSON response makes the constructor throw, which routes to the catch
			// and what 0.
			JSONObject objJson = new JSONObject(sResult);// 返回的数据
			if(checkError(objJson)) return;
			// getJSONArray throws when "list" is missing or is not an array, so that case is also
			// reported as a failure rather than as an empty list.
			JSONArray objList = objJson.getJSONArray("list");
			int nCount = objList.length();
			for(int i = 0; i < nCount; i++){
				JSONObject objContent = objList.optJSONObject(i);
				ShowInfoObject order = new ShowInfoObject();
				order.sTitle = CommonUtil.getJsonString("title", objContent);//标题	
				order.sSmallTitle = CommonUtil.getJsonString("small_title", objContent);//小标题
				mList.add(order);
			}
			msgMessage.obj = mList;
			msgMessage.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, sUrl);
			msgMessage.what = 0;
			msgMessage.obj = com.pritero.android.R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msgMessage);
		
	}

	

}
