/*
 * Fetches the spots of a trade area on a worker thread and reports back through myHandler from
 * BaseRunnable. The caller sets mRequestType (only 1 does anything) and optionally mTradeareaId,
 * then runs the instance. getTradeareaSpotsList requests the list and parses each JSON item into a
 * TradeareaSpotsObject. It then sends either a success message carrying the shared mList and the
 * page count, or a failure message carrying a string resource id.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.TradeareaSpotsObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeareaSpotsRunable extends BaseRunnable implements Runnable
{
	private static final String mTag = "TradeareaSpotsRunable";
	
	/**
	 * Items are only ever appended after construction, so running the same instance twice leaves
	 * the first run's spots ahead of the second's; the same list object is handed to the handler
	 * as msg.obj.
	 */
	private List<TradeareaSpotsObject> mList = new ArrayList<TradeareaSpotsObject>();
	
	public int mRequestType;
	public int mTradeareaId;
	
	public TradeareaSpotsRunable(IRefreshUIContainer iRefreshUIContainer)
	{
		mIRefreshUIContainer = iRefreshUIContainer;
		
		if (mList != null) mList.clear();
	}
	
	@Override
	public void run()
	{
		// Any value other than 1 returns without sending a message.
		switch (mRequestType)
		{
			case 1:
				getTradeareaSpotsList();
				break;
			default:
				break;
		}
	}
	
	private void getTradeareaSpotsList()
	{
		String mUrl = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_zone/scenic_list";
		// A zero or negative id leaves bid out, so the request is not narrowed to one area.
		if (mTradeareaId > 0)	mUrl += "&bid=" + mTradeareaId;
		Message msg = new Message();
		try
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, mUrl);
			String json = HttpUrl.Accept(mUrl, mUrl, mRequestTime, null);
			JSONObject listobj = new JSONObject(json);
			// When checkError reports true, the method returns here and sends no message of its
			// own.
			if (checkError(listobj)) return;
			JSONArray listary = listobj.getJSONArray("list");
			int size = listary.length();
			for (int i = 0; i < size; i++) 
			{					
				JSONObject item = listary.optJSONObject(i);
				TradeareaSpotsObject mTradeareaSpotsObject = new TradeareaSpotsObject();
				mTradeareaSpotsObject.sid 		= CommonUtil.getJsonInt("id", item);
				mTradeareaSpotsObject.sName		= CommonUtil.getJsonString("name", item);
				mTradeareaSpotsObject.sTid		= CommonUtil.getJsonInt("bid", item);
				mTradeareaSpotsObject.sInfo		= CommonUtil.getJsonString("info", item);
				// img is a path relative to the site root, so the host is prefixed to it; thumb is
				// stored as received.
				mTradeareaSpotsObject.sImg		= "http://www.shop-portal.example" + CommonUtil.getJsonString("img", item);
				mTradeareaSpotsObject.sThumbs	 	= CommonUtil.getJsonString("thumb", item);
				mList.add(mTradeareaSpotsObject);
			}
			// On success what is 1, arg1 is the page count and obj is the list; any exception,
			// including a missing list array, gives what 0 and a string resource id in obj.
			msg.arg1 = CommonUtil.getJsonInt("page_count", listobj);
			msg.what = 1;
			msg.obj = mList;
		}
		catch(Exception e)
		{
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);		
	}

}
