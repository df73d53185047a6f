/*
 * Searches goods across trade areas one page at a time and posts the MarketOrderObject results to
 * myHandler. The caller sets the filter fields and mCaseType. run acts only when mCaseType is 1,
 * and since it starts at 0 it must be set explicitly. getList adds each filter only when it has a
 * value, then parses the reply's "list" array. It sends what=1 with the list and page_count in
 * arg1, or what=0 with a timeout string resource id.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市场商品列表
 */
public class TradeareaOrderRunnable extends BaseRunnable implements Runnable {
	/**
	 * The tag reads TradeareaRunnable, so log lines from this class share their tag with that
	 * class.
	 */
	private static final String mTag = "TradeareaRunnable";
	
	public int mCaseType; //请求类型  1：列表 ，
	public String mCity;	//所在城市
	public String mCoord_X;	//经度
	public String mCoord_Y; //纬度
	public String mKeys; //搜索关键词
	public int mTradeId; //市场id
	public int mCatType; //搜索大分类
	public int mCatDis; //搜索距离
	public int mCatSort; //搜索排序方式
	public int mPage = 1;
	public int mPageSize = 10;
	public double mDis = 40.0; //最大距离范围
	private List<MarketOrderObject> mList = new ArrayList<MarketOrderObject>();

	public TradeareaOrderRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		this.mIRefreshUIContainer = iRefreshUIContainer;
	}
	
	public void run() {
		switch (mCaseType) {
		case 1:
			getList();
			break;

		}
	}
	private void getList() {
		String url = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_zone/goods_list_u";
		if (!CommonUtil.strIsNull(mCity)) {
			// City and keywords are passed through the single-argument URLEncoder.encode, which
			// uses the platform default charset; coordinates are appended as they are.
			url+= "&city="+URLEncoder.encode(mCity);
		}
		if (!CommonUtil.strIsNull(mCoord_X)) {
			url+= "&coord_x="+mCoord_X;
		}		
		if (!CommonUtil.strIsNull(mCoord_Y)) {
			url+= "&coord_y="+mCoord_Y;
		}
		if (!CommonUtil.strIsNull(mKeys)) {
			url+= "&keys="+URLEncoder.encode(mKeys);
		}
		// A zero or negative type, distance or sort code counts as no filter and is left out of
		// the query.
		if (mCatType>0) {
			url+= "&type="+mCatType;
		}
		if (mCatDis>0) {
			url+= "&dis="+mCatDis;
		}
		if (mCatSort>0) {
			url+= "&sort="+mCatSort;
		}
		// Paging is always sent; with the defaults the query ends in &page=1&pagesize=10.
		url += "&page="+mPage+"&pagesize="+mPageSize;		
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject jsonObj = new JSONObject(content);
			if (checkError(jsonObj)) {return;}

			JSONArray listary = jsonObj.getJSONArray("list");
			for (int i = 0, c = listary.length(); i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				MarketOrderObject item = new MarketOrderObject();
				
				item.sId = CommonUtil.getJsonInt("id", itemJson);;
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				item.sImage = "http://www.tradearea.example" + CommonUtil.getJsonString("img", itemJson);
				item.sAddress = CommonUtil.getJsonString("address", itemJson);
				item.sDistance = CommonUtil.getJsonString("distance", itemJson);
				item.sNum =CommonUtil.getJsonInt("num", itemJson);
				item.sNewPrice = CommonUtil.getJsonString("cheap_price", itemJson);
				item.sOldPrice = CommonUtil.getJsonString("price", itemJson);
				item.sCid = CommonUtil.getJsonInt("cid", itemJson);
				mList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", jsonObj);
			msg.what = 1;
			msg.obj = mList;
		} catch (Exception e) {
			// On failure the URL is logged again, at the w level, before the error message is
			// filled in.
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		this.myHandler.sendMessage(msg);
	}

}
