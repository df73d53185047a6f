/*
 * Fetches one page of the user's cash records on a worker thread and reports it to the UI through
 * myHandler. run() picks the request by mCaseType. Both request methods build a GET query from
 * mLoginKey, mPage and mPageSize, parse the JSON reply into CostVipObject rows held in mList, and
 * post one Message: what=1 with the list and page counts, or what=0 with an error string resource.
 * Callers must set the public fields before the runnable executes, since they are read inside
 * run().
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.CostVipObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCostVipRunnable extends BaseRunnable  implements Runnable
{
	private final static String mTag = "CashVipRunnable";
	public String mLoginKey;
	public int mPage = 1;
	public int mPageSize = 10;
	public int mCaseType = 1;
	/**
	 * Only ever appended to, so running the same instance again for another page adds those rows
	 * after the earlier ones. The handler receives this same list object.
	 */
	private List<CostVipObject> mList = new ArrayList<CostVipObject>();
	/**
	 * Sent as the "type" parameter, and only by getEarnList.
	 */
	public int mRunnState = 1;
	public UserCostVipRunnable(IRefreshUIContainer pIRefreshUIContainer)
	{
		mIRefreshUIContainer = pIRefreshUIContainer;
	}
	
	@Override
	public void run() 
	{
		// A value other than 1 or 2 runs neither request and posts no message.
		switch(mCaseType)
		{
			case 1 :
				getList();
				break;
			case 2 :
				getEarnList();
				break;
		}
		
	}
	
	private void getList()
	{
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_cash/log_list";
		if(!CommonUtil.strIsNull(mLoginKey))
		{
			url += "&loginkey=" + mLoginKey;
		}
		url += "&page=" + mPage + "&pagesize=" + mPageSize ;
		Message msg =new Message();
		try 
		{
			CommonUtil.systemOutLog(LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime,null);
			JSONObject obj = new JSONObject(content);
			// When checkError reports true the method returns before sendMessage, so this method
			// posts nothing itself in that case.
			if(checkError(obj)) return;
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for(int i = 0;i<c;i++)
			{
				JSONObject itemJson = listary.optJSONObject(i);
				CostVipObject item = new CostVipObject(itemJson);
				// The total is read from the top-level reply rather than the row, so every row in
				// one page carries the same cash value.
				item.sCashTotalNow = CommonUtil.getJsonString("cash", obj);
				mList.add(item);
			}
			// The page_count and row_count totals ride in arg1 and arg2, so the UI can tell when
			// mPage has reached the last page.
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.arg2 = CommonUtil.getJsonInt("row_count", obj);
			msg.what = 1;
			msg.obj = mList;
		} 
		catch (Exception e)
		{
			CommonUtil.systemOutLog(LogType.w, mTag, url);
			// Any failure, including a network error, bad JSON or a missing "list" array, ends
			// here as what=0.
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	private void getEarnList()
	{
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_cash/earn_log_list";
		if(!CommonUtil.strIsNull(mLoginKey))
		{
			url += "&loginkey=" + mLoginKey;
		}
		// Unlike getList, the earn log query also carries mRunnState as "type" ahead of the paging
		// parameters.
		url += "&type=" + mRunnState;
		url += "&page=" + mPage + "&pagesize=" + mPageSize ;
		Message msg =new Message();
		try 
		{
			CommonUtil.systemOutLog(LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime,null);
			JSONObject obj = new JSONObject(content);
			if(checkError(obj)) return;
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for(int i = 0;i<c;i++)
			{
				JSONObject itemJson = listary.optJSONObject(i);
				CostVipObject item = new CostVipObject(itemJson);
				item.sCashTotalNow = CommonUtil.getJsonString("cash", obj);
				mList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.arg2 = CommonUtil.getJsonInt("row_count", obj);
			msg.what = 1;
			msg.obj = mList;
		} 
		catch (Exception e)
		{
			CommonUtil.systemOutLog(LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
