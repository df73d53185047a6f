/*
 * Manages a merchant's product categories: listing, adding, editing and deleting them through the
 * business API. Callers set mOperation and the matching fields, then run the object on a worker
 * thread. The chosen method fetches JSON, checks it with checkError and posts one Message to
 * myHandler. what is 1 with a list or an id map on success, and 0 with a string resource id on
 * failure.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.ProductTypeObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 
 * @description: 管理商品类型<br/>
 * 
 *
 */
public class ProductTypeRunnable extends BaseRunnable implements Runnable{
	private static final String mTag = "ProductTypeRunnable";
	
	/** 分类ID */
	public int mId;
	/** 用户ID */
	public String mUid = null;
	/** 状态 */
	public int mState;
	/** 用户登陆标识 */
	public String mLoginKey = null;
	/** 分类名称 */
	public String mName;
	/** 操作标志 */
	public String mOperation  = "";
	
	private List<ProductTypeObject> mProductTypeObject;
	
	public ProductTypeRunnable(IRefreshUIContainer ref) {
		this.mIRefreshUIContainer = ref;
		mProductTypeObject = new ArrayList<ProductTypeObject>();
	}
	/**
	 * "edit" shares dataAdd with "add"; the two differ only by whether mId is positive. Unknown
	 * operations post nothing.
	 */
	public void run() {
		if (mOperation.equals("add")) dataAdd();
		if (mOperation.equals("list")) dataList();
		if (mOperation.equals("delete")) dataDelete();
		if (mOperation.equals("edit")) dataAdd();
	}
	/***
	 * 商品类型列表
	 */
	private void dataList(){
		String str;
		// Listing is keyed by mUid when no login key is set, otherwise by the login key; mState is
		// an int, so its default 0 is sent as state=0.
		if (mLoginKey == null) {
			str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_lower/list_cat&uid=%s&state=%s";
			str = String.format(str, mUid, mState);
		} else {
			str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_lower/list_cat&loginkey=%s&state=%s";
			str = String.format(str, mLoginKey, mState);
		}
		Message msg = new Message();
		mProductTypeObject.clear();
		
		try {
			// the login key is masked before logging
			CommonUtil.systemOutLog(LogType.sys, mTag, str.replaceAll("loginkey=[^&]*", "loginkey=***"));
			String sjson = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(sjson);
			
			if (checkError(obj)) return;
			
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject aary = listary.optJSONObject(i);
				ProductTypeObject opp = new ProductTypeObject();
				opp.sId = CommonUtil.getJsonString("id", aary);
				opp.sName = CommonUtil.getJsonString("name", aary);
				
				mProductTypeObject.add(opp);
			}

			msg.obj = mProductTypeObject;
			msg.what = 1;

		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, str.replaceAll("loginkey=[^&]*", "loginkey=***"));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
	
	/***
	 * 
	 * 删除商品类型
	 */
	private void dataDelete(){
		String str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_lower/add_cat&loginkey=%s&id=%s&state=%s";
		Message msg = new Message();

		try {
			// Delete goes to the add_cat handler with the category id and the caller's mState
			// value.
			str = String.format(str, mLoginKey, mId, mState);
			String sjson = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(sjson);
			
			if (checkError(obj)) return;
			
			// A response without a "list" object throws here and is reported as a failure, even
			// after checkError passed.
			JSONObject listobj = obj.getJSONObject("list");
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", CommonUtil.getJsonString("id", listobj));
			
			// The receiver gets a map whose only key is "id", read from the response rather than
			// copied from mId.
			msg.obj = item;
			msg.what = 1;
		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, str.replaceAll("loginkey=[^&]*", "loginkey=***"));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
	
	/***
	 * 
	 * 添加/编辑商品类型
	 */
	private void dataAdd(){
		String str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_lower/add_cat&loginkey=%s&name=%s";
		
		// A positive mId adds a third slot for the id, so mId 5 ends the query with &id=5 and
		// edits that category; zero or less creates a new one.
		if (mId > 0) {
			str += "&id=%s";
			// The name is encoded with the platform default charset before formatting, and this
			// happens outside the try.
			str = String.format(str, mLoginKey, URLEncoder.encode(mName), mId);
		} else {
			str = String.format(str, mLoginKey, URLEncoder.encode(mName));
		}
		Message msg = new Message();
		
		try {
			String sjson = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(sjson);
			
			if (checkError(obj)) return;
			
			JSONObject listobj = obj.getJSONObject("list");
			HashMap<String, Object> item = new HashMap<String, Object>();
			// Add and edit both report the server's id for the category, so a newly created
			// category's id reaches the UI this way.
			item.put("id", CommonUtil.getJsonString("id", listobj));
			
			msg.obj = item;
			msg.what = 1;
		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, str.replaceAll("loginkey=[^&]*", "loginkey=***"));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
