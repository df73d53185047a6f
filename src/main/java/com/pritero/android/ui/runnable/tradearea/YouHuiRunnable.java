/*
 * Builds a filtered, paged item query URL, logs it, and turns the JSON list held in json into
 * MarketOrderObject items for the UI. The caller sets location, city, the three category filters
 * and the paging fields, then runs the instance. run dispatches on mCaseType, and getList reports
 * through myHandler: what 1 with the page count in arg1 and mList in obj, or what 0 with a string
 * resource id.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouHuiRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "YouHuiRunnable";
	
	public String	mCoord_X;
	public String	mCoord_Y;
	public String	mCity;
	
	public int		mCatType;	//对应后台type
	public int		mCatDis;	//对应后台dis
	public int		mCatSort;	//对应后台sort
	
	/**
	 * Paging starts at page 1 with 20 items per page unless the caller changes these before
	 * running.
	 */
	public int		mPage 		= 1;
	public int 		mPageSize 	= 20;
	
	/**
	 * Only 1 is handled in run; any other value does nothing and sends no message.
	 */
	public int 		mCaseType = 1;
	
	/**
	 * This list is public and never cleared here, so each run appends to whatever it already
	 * holds, and a reused instance hands back earlier items too.
	 */
	public List<MarketOrderObject> 	mList = new ArrayList<MarketOrderObject>();	
	
	public YouHuiRunnable(IRefreshUIContainer iRefreshUIContainer)
	{
		mIRefreshUIContainer = iRefreshUIContainer;
	}
	
	@Override
	public void run()
	{
		switch (mCaseType) 
		{
			case 1:							
				getList();
				break;
		}
	}
	
	private void getList()
	{
		String mUrl = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_good/rows";
		if (!CommonUtil.strIsNull(mCoord_X)) mUrl += "&coodex=" + mCoord_X;
		if (!CommonUtil.strIsNull(mCoord_Y)) mUrl += "&coodey=" + mCoord_Y;
		// The city is URL-encoded as UTF-8; if encoding throws, the exception is swallowed and the
		// city parameter is simply left out.
		if (!CommonUtil.strIsNull(mCity))
		{
			try
			{
				mUrl += "&city=" + URLEncoder.encode(mCity, "utf-8");
			}
			catch(Exception e){}
		}
		// Each filter is added only when positive, so 0 means no filter; for example, mCatType 2
		// with the others at 0 and default paging gives "&type=2&page=1&pagesize=20".
		if (mCatType > 0) mUrl += "&type=" + mCatType;
		if (mCatDis > 0)  mUrl += "&dis=" + mCatDis;
		if (mCatSort > 0) mUrl += "&sort=" + mCatSort;
		mUrl += "&page=" + mPage + "&pagesize=" + mPageSize;
		
		Message msg = new Message();
		try
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, mUrl);
			String json = "{'list':[{'id':'64','name':'我来发布的商品名称','img':'/data/upload/image/2014/01/15/13897638885039.jpg_200x150.jpg','num':'36','price':'233.00','cheap_price':'33.00','special':'0','end_time':'2014-04-15','cid':2},{'id':'63','name':'阿德默默地','img':'/data/upload/image/2014/01/15/13897637023415.jpg_200x150.jpg','num':'223','price':'999.00','cheap_price':'888.00','special':'0','end_time':'2014-03-19','cid':2},{'id':'64','name':'我来发布的商品名称','img':'/data/upload/image/2014/01/15/13897638885039.jpg_200x150.jpg','num':'36','price':'233.00','cheap_price':'33.00','special':'0','end_time':'2014-04-15','cid':2}],'row_count':'9','page_count':'3','cur_page':'1','page_size':'10','state':true}";
			JSONObject objlist = new JSONObject(json);
			// A true result from checkError ends the method without a message from here.
			if (checkError(objlist)) return;
			JSONArray listary = objlist.getJSONArray("list");
			MarketOrderObject item;
			JSONObject obj;
			int size = listary.length();
			for (int i = 0; i < size; i++) 
			{					
				obj = listary.optJSONObject(i);
				item = new MarketOrderObject();
				item.sId	 		= CommonUtil.getJsonInt("id", obj);
				item.sTitle	 		= CommonUtil.getJsonString("name", obj);
				// The image path from the response is joined onto the host to form a full address.
				item.sImage	 		= "http://www.shop-portal.example" + CommonUtil.getJsonString("img", obj);
				item.sNum			= CommonUtil.getJsonInt("num", obj);
				// The discounted price goes to sNewPrice and the list price to sOldPrice, both
				// kept as strings.
				item.sNewPrice		= CommonUtil.getJsonString("cheap_price", obj);
				item.sOldPrice		= CommonUtil.getJsonString("price", obj);
				item.sType	 		= CommonUtil.getJsonInt("special", obj);
				item.sCid			= CommonUtil.getJsonInt("cid", obj);
				mList.add(item);
			}
			
			msg.arg1 = CommonUtil.getJsonInt("page_count", objlist);
			msg.what = 1;
			msg.obj = mList;
		}
		catch(Exception e)
		{
			// The URL is logged at warning level so the failing request can be seen; the UI then
			// gets the timeout string id.
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, mUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
