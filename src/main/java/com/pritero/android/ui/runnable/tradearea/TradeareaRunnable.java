/*
 * Serves three trade-area requests from one runnable, chosen by mCaseType before run. Case 1 pages
 * through trade areas filtered by city, coordinates or keywords. Case 2 loads the details of one
 * area by mTradeAreaId. Case 3 searches goods with location, type, distance, sort, city and range
 * filters. Each path builds its query from the public fields, parses the reply's "list" node and
 * posts a Message to myHandler from BaseRunnable. That message has what=1 and the data in obj
 * (page_count in arg1 for the paged calls), or what=0 and a timeout string resource id. Values
 * outside 1 to 3 post nothing.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.data.object.tradearea.TradeareaObject;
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
 *	市场列表
 */
public class TradeareaRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "TradeareaRunnable";
	
	public String mRange;//范围
	/**
	 * It defaults to 1, so a runnable whose case is never set fetches the area list.
	 */
	public int mCaseType = 1; //请求类型  1：列表 ，2：内容,3:市场商品列表
	public int mPage = 1;
	public int mPageSize = 10;
	public String mCity;	//所在城市
	public int mTradeAreaId; //市场
	public String mCoord_X;	//经度
	public String mCoord_Y; //纬度
	public String mKeys; //搜索关键词
	public int mType;//类型
	public float mDistance;//距离范围
	public String mSort;//排序
	public String mZoneCoord_X;//市场坐标
	public String mZoneCoord_Y;//市场坐标
	
	/**
	 * mList collects case 1 results and marketList collects case 3 results; each list is the
	 * object sent as msg.obj.
	 */
	private List<TradeareaObject> mList = new ArrayList<TradeareaObject>();
	private List<MarketObject> marketList = new ArrayList<MarketObject>();

	public TradeareaRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		this.mIRefreshUIContainer = iRefreshUIContainer;
	}
	
	public void run() {
		switch (mCaseType) {
		case 1:
			getTradeList();
			break;
		case 2:
			getTradeAreaContent();
			break;
		case 3:
			getTradeMarketList();
			break;
		}
	}
	
	/**
	 * 根据条件查询市场内商品
	 * */
	private void getTradeMarketList(){
		String url = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_zone/goods_list";
		//是否查询商品
		url += "&is_goods=1";
		//坐标
		if (mCoord_X !=null||mCoord_Y!=null) {
			url += "&coord_x="+mCoord_X+"&coord_y="+mCoord_Y;
		}
		//市场坐标
		if (mZoneCoord_X!=null||mZoneCoord_Y!=null) {
			url += "&zonecoord_x="+mZoneCoord_X+"&zonecoord_y="+mZoneCoord_Y;
		}
		//市场分类
		if (mType>0) {
			url += "&type="+mType;
		}
		//搜索范围
		if (mDistance>0) {
			// mDistance is a float, so a distance of 5 is sent as dis=5.0.
			url += "&dis="+mDistance;
		}
		//排序
		if (!CommonUtil.strIsNull(mSort)) {
			url += "&sort="+mSort;
		}
		//城市
		if (!CommonUtil.strIsNull(mCity)) {
			url += "&city="+URLEncoder.encode(mCity);
		}
		//范围
		if (CommonUtil.strIsNull(mRange)) { mRange = ""; }
		url += "&range="+mRange;
		//分页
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
				// Unlike the other paths, this one leaves the parsing of each item to the
				// MarketObject constructor.
				MarketObject item = new MarketObject(itemJson);
				marketList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", jsonObj);
			msg.what = 1;
			msg.obj = marketList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		this.myHandler.sendMessage(msg);
		
	}
	
	/**
	 * 获取市场列表
	 */
	private void getTradeList() {
		String suburl = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_zone/zone_list";
		if (!CommonUtil.strIsNull(mCity)) {
			suburl+= "&city="+URLEncoder.encode(mCity);
		}
		if (!CommonUtil.strIsNull(mCoord_X)) {
			suburl+= "&coord_x="+mCoord_X;
		}		
		if (!CommonUtil.strIsNull(mCoord_Y)) {
			suburl+= "&coord_y="+mCoord_Y;
		}
		if (!CommonUtil.strIsNull(mKeys)) {
			// Keywords go out under the name search here, whereas TradeareaOrderRunnable sends
			// them as keys.
			suburl+= "&search="+URLEncoder.encode(mKeys);
		}
		suburl += "&page="+mPage+"&pagesize="+mPageSize;
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, suburl);
			String content = HttpUrl.Accept(suburl, suburl, mRequestTime, null);
			JSONObject jsonObj = new JSONObject(content);
			if (checkError(jsonObj)) {return;}

			JSONArray listary = jsonObj.getJSONArray("list");
			for (int i = 0, c = listary.length(); i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				TradeareaObject item = new TradeareaObject();
				
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sMid = CommonUtil.getJsonInt("mid", itemJson);
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				item.sCity = CommonUtil.getJsonString("city", itemJson);
				item.sCityId = CommonUtil.getJsonString("city_id", itemJson);
				item.sCoordX = CommonUtil.getJsonString("coord_x", itemJson);
				item.sCoordY = CommonUtil.getJsonString("coord_y", itemJson);
				item.sAddress = CommonUtil.getJsonString("address", itemJson);
				item.sDistance = CommonUtil.getJsonString("distance", itemJson);
				// distance and range are kept as the strings the server sends; no unit conversion
				// happens here.
				item.sRange = CommonUtil.getJsonString("range", itemJson);
				
				mList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", jsonObj);
			msg.what = 1;
			msg.obj = mList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, suburl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		this.myHandler.sendMessage(msg);
	}
	
	private void getTradeAreaContent() {
		String suburl = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_zone/zone_info"+"&bid="+mTradeAreaId;
		// The request is made before the try block, so the catch below covers only the parsing and
		// mapping of the reply.
		String content = HttpUrl.Accept(suburl, suburl, this.mRequestTime, null);
		Message message = new Message();
		try 
		{
			JSONObject jsonObj = new JSONObject(content);
			// An error reply ends the method here, and this method sends no message.
			if (checkError(jsonObj)) {return;}
			
			// For zone_info, "list" is a single object that holds the area's fields.
			JSONObject contentObj = jsonObj.getJSONObject("list");
			
			TradeareaObject mObject = new TradeareaObject();
			mObject.sId = CommonUtil.getJsonInt("id", contentObj);
			mObject.sMid = CommonUtil.getJsonInt("mid", contentObj);
			mObject.sTitle = CommonUtil.getJsonString("name", contentObj);
			mObject.sCity = CommonUtil.getJsonString("city", contentObj);
			mObject.sAddress = CommonUtil.getJsonString("address", contentObj);
			mObject.sDescript = CommonUtil.getJsonString("info", contentObj);
			// img and thumb are stored without the host prefix that the list paths add.
			mObject.sImg = CommonUtil.getJsonString("img", contentObj);
			mObject.sThumbs = CommonUtil.getJsonString("thumb", contentObj);
			
			message.obj = mObject;
			message.what = 1;
			
		} 
		catch (Exception e) {
			message.obj = R.string.Common_Net_RequestTimeoutError;
			message.what = 0;
		}
		this.myHandler.sendMessage(message);
	}

}
