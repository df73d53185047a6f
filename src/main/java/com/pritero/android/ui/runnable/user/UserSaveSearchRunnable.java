/*
 * Adds, lists or deletes a saved company entry for the logged-in user, selected by the mOperation
 * string in run(). Each path builds a GET query from mLoginKey and mCompanyId and reads an "id"
 * from the reply's "list" object into a one-entry HashMap. It then posts that map to myHandler
 * with what=1. The delete path reads the server's error code itself instead of going through
 * checkError.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import java.util.HashMap;

import org.json.JSONObject;

public class UserSaveSearchRunnable  extends BaseRunnable implements Runnable
{
	private static final String mTag = "UserSaveSearchRunnable";
	public String mLoginKey;
	public String mCompanyId =null;
	/**
	 * Must be "add", "list" or "delete". The empty default matches none, so run() posts nothing,
	 * and a null value makes run() throw.
	 */
	public String mOperation = "";
	public UserSaveSearchRunnable(IRefreshUIContainer pIRefreshUIContainer)
	{
		mIRefreshUIContainer = pIRefreshUIContainer;
	}
	
	@Override
	public void run() 
	{
		// The checks are separate ifs, but the three strings differ, so at most one request runs
		// per call.
		if(mOperation.equals("add"))
		{ 
			dataAdd();
		}
		if(mOperation.equals("list"))
		{ 
			dataList();
		}
		if(mOperation.equals("delete"))
		{ 
			dataDelete();
		}
	}
	
	private void dataList()
	{
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_collect/list"
				+ "&loginkey=%s";
		url = String.format(url, mLoginKey);
		Message msg = new Message();
		try 
		{
			CommonUtil.systemOutLog(LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if(checkError(obj)) return;
			// Expects "list" to be a single object. Only its "id" is passed on.
			JSONObject listobj = obj.getJSONObject("list");
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", listobj.getString("id"));
			msg.obj = item;
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	private void dataAdd()
	{
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_collect/add"
				+ "&loginkey=%s&companyid=%s";
		// A null mCompanyId is formatted as the text "null" and still sent.
		url = String.format(url, mLoginKey,  mCompanyId);
		Message msg = new Message();
		try 
		{
			CommonUtil.systemOutLog(LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if(checkError(obj)) return;
			JSONObject listobj = obj.getJSONObject("list");
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", listobj.getString("id"));
			msg.obj = item;
			msg.what = 1;
		}
		catch (Exception e)
		{
			// This failure is logged at the sys level, while the other paths use w.
			CommonUtil.systemOutLog(LogType.sys, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	private void dataDelete()
	{
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET"
				+"&h=api_user_collect/delete&loginkey=%s&id=%s";
		Message msg = new Message();
		try
		{
			// For delete, mCompanyId is sent as the "id" parameter.
			url = String.format(url, mLoginKey, mCompanyId);
			CommonUtil.systemOutLog(LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			// Any non-null code counts as an error here. Code 8012 gives what=-3, and any other
			// code leaves what at 0 with no obj. The method returns after posting so the message
			// is sent only once.
			if(!obj.isNull("code"))
			{
				// A code that is not numeric throws here, before the send above, and so reaches
				// the catch as what=0.
				switch(Integer.valueOf(obj.getString("code")))
				{
				case 8012:
					msg.what=-3;
					break;
				}
				myHandler.sendMessage(msg);
				return;
			}
			JSONObject listobj = obj.getJSONObject("list");
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", listobj.getString("id"));
			msg.obj = item;
			msg.what = 1;
		} 
		catch (Exception e)
		{
			CommonUtil.systemOutLog(LogType.w, mTag, url);
			// Unlike the other failure paths, this one sets no error string in obj.
			msg.what = 0;
		}
		myHandler.sendMessage(msg);
	}

}
