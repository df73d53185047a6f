/*
 * Manages a user's saved-company favourites over the network on a background thread. mOperation
 * selects "add", "list" or "delete"; any other value does nothing. Each call builds a GET query
 * from mLoginKey and, for add and delete, mCompanyId. On success it posts a map holding the
 * response's "list.id" with what=1. Add and list leave error responses to checkError, while delete
 * inspects the "code" field itself and maps it to its own what values.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;
import android.util.Log;

import com.pritero.android.R;
import com.pritero.android.data.object.UserPersonalSaveSearchObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UserPersonalSaveSearchRunnable extends BaseRunnable implements
		Runnable {
	private static final String mTag = "UserPersonalSaveSearchRunnable";
	
	public String mOperation;
	public String mLoginKey;
	/**
	 * Sent as "companyid" by dataAdd and as "id" by dataDelete.
	 */
	public String mCompanyId;

	private List<UserPersonalSaveSearchObject> mUserPersonalSaveSearchObject;
	
	public UserPersonalSaveSearchRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mOperation = "";
		mCompanyId = null;
		mIRefreshUIContainer = iRefreshUIContainer;
		mUserPersonalSaveSearchObject = new ArrayList<UserPersonalSaveSearchObject>();
	}

	@Override
	public void run() {
		if (mOperation.equals("add")) {
			dataAdd();
		}else if (mOperation.equals("list")) {
			dataList();
		}else if (mOperation.equals("delete")) {
			dataDelete();
		}
	}
	
	private void dataList() {
		String url = "http://www.user-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_collect_tczss/list&loginkey=%s";
		
		// Formatting happens before the try, so nothing here can fail into the catch.
		url = String.format(url, mLoginKey);

		Message msg = new Message();
		mUserPersonalSaveSearchObject.clear();
		
		try {
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			if (checkError(obj)) {
				return;
			}
			// Only the "id" of the "list" object is copied into the posted map, the same shape
			// that dataAdd produces.
			JSONObject listobj = obj.getJSONObject("list");
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", listobj.getString("id"));
			
			msg.obj = item;
			msg.what = 1;

		} catch (Exception e) {
			Log.w(mTag, "list request timeout!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			Thread.currentThread().interrupt();
		}
		myHandler.sendMessage(msg);

	}
	
	private void dataAdd() {
		String url = "http://www.user-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_collect_tczss/add&loginkey=%s&companyid=%s";

		// A null mCompanyId is formatted as the text "null".
		url = String.format(url, mLoginKey, mCompanyId);

		Message msg = new Message();
		
		try {
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			// When checkError returns true, the method returns without posting anything.
			if (checkError(obj)) {
				return;
			}
			JSONObject listobj = obj.getJSONObject("list");
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", listobj.getString("id"));
			
			msg.obj = item;
			msg.what = 1;

		} catch (Exception e) {
			Log.w(mTag, "add request timeout!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			Thread.currentThread().interrupt();
		}
		myHandler.sendMessage(msg);

	}
	
	private void dataDelete(){
		String url = "http://www.user-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user_collect_tczss/delete&loginkey=%s&id=%s";
		Message msg = new Message();
		
		try {
			url = String.format(url, mLoginKey, mCompanyId);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			// Any non-null "code" field counts as failure: a message is sent right away and the
			// method returns before reading "list".
			if(!obj.isNull("code")){//返回错误码时删除收藏失败
				// The code is read as a string and parsed; a non-numeric value throws, is caught
				// below, and posts what=0.
				int code = Integer.valueOf(obj.getString("code"));
				switch (code) {
				// Only 8012 maps to what=-3. Any other code leaves what at Message's default 0, so
				// for example code 9000 reaches the receiver as what=0 with a null obj.
				case 8012:
					msg.what = -3;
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

		} catch (Exception e) {
			Log.w(mTag, "delete request timeout!!");
			// Unlike the other methods, no msg.obj is set here, so the receiver gets what=0 with a
			// null obj.
			msg.what = 0;
			Thread.currentThread().interrupt();
		}
		myHandler.sendMessage(msg);

	}
}
