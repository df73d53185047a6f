/*
 * Loads one page of a user's expense records, optionally limited to a start and end time.
 * getJsonUrl assembles the query from the public fields, and getInfo sends it and turns each entry
 * of "list" into a UserPersonalCostObject. On success it posts what 1 with the list and page_count
 * in arg1; if anything throws, it posts what 0 with an error string resource. The page defaults to
 * 1 and the page size to 10.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.UserPersonalCostObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPersonalCostRunnable extends BaseRunnable implements Runnable {
	public String mLoginKey;	//商家登录码
    public String mStart_time = "";
    public String mEnd_time = "";
	/**
	 * Holds only the item being built inside the loop, and each iteration assigns a fresh object,
	 * so entries in mList never share an instance.
	 */
	private UserPersonalCostObject mUserPersonalCostObject;
	private List<UserPersonalCostObject> mList = new ArrayList<UserPersonalCostObject>();
	public int mPage = 1;
	public int mPageSize = 10;
	private static final String mTag = "UserPersonalInfoRunnable";

	public UserPersonalCostRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		getInfo();
	}

	private void getInfo() {
		String url = getJsonUrl();
		Message msg = new Message();
		// The list is cleared before each request, and the same list is handed to the handler, so
		// a later run empties the list the UI was given.
		mList.clear();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			
			if(checkError(obj)) {
				return;
			}
			
			JSONArray listobj = obj.getJSONArray("list");
			int size = listobj.length();
			for (int i=0; i<size; i++) {				
				mUserPersonalCostObject = new UserPersonalCostObject();
				JSONObject jsonobj = listobj.getJSONObject(i);
				mUserPersonalCostObject.sId = CommonUtil.getJsonString("id", jsonobj);
				mUserPersonalCostObject.sCid = CommonUtil.getJsonString("cid", jsonobj);
				mUserPersonalCostObject.sUid = CommonUtil.getJsonString("uid", jsonobj);
				mUserPersonalCostObject.sCmp_name = CommonUtil.getJsonString("cmp_name", jsonobj);
				mUserPersonalCostObject.sCost_price = CommonUtil.getJsonString("cost_price", jsonobj);
				mUserPersonalCostObject.sDis_price = CommonUtil.getJsonString("dis_price", jsonobj);			
				mUserPersonalCostObject.sScore = CommonUtil.getJsonString("score", jsonobj);
				mUserPersonalCostObject.sTime = CommonUtil.getJsonString("time", jsonobj);
				// sum and count are read from the response root rather than from the entry, so
				// every item carries the same totals for the whole result.
				mUserPersonalCostObject.sSum = CommonUtil.getJsonString("sum", obj);
				mUserPersonalCostObject.sCount = CommonUtil.getJsonString("count", obj);
				mList.add(mUserPersonalCostObject);
			}
		
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	private String getJsonUrl(){
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=");
		sb.append("api_business_expense_record/user_records");
		
		// The login key and both time bounds are URL-encoded as UTF-8. Every Java platform
		// supports UTF-8, so these catch blocks are not expected to run, and if one did, that
		// parameter would simply be left out.
		if( !CommonUtil.isNull(mLoginKey) ) {
			try {
				String loginkey = URLEncoder.encode(mLoginKey.toString(), "UTF-8");
				sb.append("&loginkey=");
				sb.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if( !CommonUtil.isNull(mStart_time) ) {
			try {
				String loginkey = URLEncoder.encode(mStart_time.toString(), "UTF-8");
				sb.append("&start_time=");
				sb.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace(); 
			}
		}
		if( !CommonUtil.isNull(mEnd_time) ) {
			try {
				String loginkey = URLEncoder.encode(mEnd_time.toString(), "UTF-8");
				sb.append("&end_time=");
				sb.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Page and page size are sent only when positive, so 0 or a negative value leaves that
		// parameter out of the query.
		if (mPageSize > 0 ) {
			sb.append("&pagesize=");
			sb.append(mPageSize);
		}
		if (mPage > 0) {
			sb.append("&page=");
			sb.append(mPage);
		}
		return sb.toString();
	}
}
