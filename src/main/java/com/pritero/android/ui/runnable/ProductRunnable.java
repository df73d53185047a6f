/*
 * Manages a merchant's products: listing them, adding one with an uploaded image, or requesting
 * deletion. Callers set the public fields and mOperation, then run the object on a worker thread.
 * run picks one private method by that flag, and each method posts a single Message to myHandler.
 * what is 1 on success and 0 with a string resource id when anything throws. If checkError flags
 * the response, the method returns without posting.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.ProductObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 
 * @description: 管理商品<br/> 我的商品
 * 
 * 
 */
public class ProductRunnable extends BaseRunnable implements Runnable{
	private static final String mTag = "ProductRunnable";
	
	/** 分页码 */
	public int mPage = 1;
	/** 分页条数 */
	public int mPageSize = 9;
	/** 用户登陆标识 */
	public String mLoginKey = null;
	/** 用户ID */
	public String mUid;
	/** 商品ID */
	public String mId;
	/** 栏目ID */
	public String mPid;
	/** 审核状态 */
	public String mState;
	/** 商品名称 */
	public String mTitle;
	/** 简介 */
	public String mDescript;
	/** 操作标志 */
	public String mOperation = "";
	/** 状态 */
	public String mSale_type;
	
	public File mImgFile; // 文件对象
	
	/**
	 * The list is reused across calls and cleared at the start of list and delete, so the UI
	 * receives the same instance each time.
	 */
	List<ProductObject> mList = new ArrayList<ProductObject>();
	
	public ProductRunnable(IRefreshUIContainer ref) {
		this.mIRefreshUIContainer = ref;
	}
	public void run() {
		// Only "add", "list" and "delete" do anything; any other value runs nothing and posts
		// nothing, and mOperation must not be null.
		if (mOperation.equals("add")) dataAdd();
		if (mOperation.equals("list")) dataList();
		if (mOperation.equals("delete")) dataDelete();
	}
	
	/***
	 * 
	 * <br/>商品列表
	 */
	private void dataList(){
		String str;
		// Without a login key, the list is requested for the user named by mUid; with one, the key
		// identifies the user instead.
		if (mLoginKey == null) {
			str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_lower/list&uid=%s&pid=%s&state=%s&page=%s&pagesize=%s&sale_type=%s";
			str = String.format(str, mUid, mPid, mState, mPage, mPageSize, mSale_type);
		} else {
			str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_lower/list&loginkey=%s&pid=%s&state=%s&page=%s&pagesize=%s&sale_type=%s";
			str = String.format(str, mLoginKey, mPid, mState, mPage, mPageSize, mSale_type);
		}
		Message msg = new Message();
		mList.clear();
		try {
			
			// the login key is masked before logging
			CommonUtil.systemOutLog(LogType.sys, mTag, str.replaceAll("loginkey=[^&]*", "loginkey=***"));
			// The unmasked URL is still what gets sent; only the logged copy hides the key.
			String sjson = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(sjson);
			
			if (checkError(obj)) return;
			
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject aary = listary.optJSONObject(i);
				ProductObject opp = new ProductObject();
				opp.sId = CommonUtil.getJsonString("id", aary);
				opp.sTitle = CommonUtil.getJsonString("title", aary);
				opp.sDescript = CommonUtil.getJsonString("descript", aary);
				opp.sThumb = "http://www.service.example"+CommonUtil.getJsonString("thumb", aary);
				opp.sImg = "http://www.service.example"+CommonUtil.getJsonString("img", aary);
				opp.sPid = CommonUtil.getJsonString("pid", aary);
				opp.sSale_type = CommonUtil.getJsonString("sale_type", aary);
				
				mList.add(opp);
			}

			msg.obj = mList;
			msg.what = 1;

		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, str.replaceAll("loginkey=[^&]*", "loginkey=***"));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
	
	/***
	 * 添加商品
	 */
	private void dataAdd(){
		String str = "http://www.service.example/api.php";
		Message msg = new Message();

		try {
			Map<String,String> param = new HashMap<String,String>();
			param.put("appkey", "YOUR_APP_KEY");
			param.put("secret", "YOUR_SECRET");
			param.put("h", "api_business_lower/add");
			param.put("pid", mPid);
			param.put("title", mTitle);
			param.put("descript", mDescript);
			// mImgFile must be set; if it is null, getName throws inside the try and the add is
			// reported as a failure.
			param.put("fileName", mImgFile.getName());
			param.put("loginkey", mLoginKey);
			
			// The image travels as the multipart field "img" with a generic binary content type,
			// alongside the text fields in param.
			FormFile formfile = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
			
			// Unlike the other operations, add uses a form POST to the bare endpoint, with every
			// parameter in the body.
			String sjson = HttpUrl.FormPostFile(str, param, formfile);
			
			JSONObject obj = new JSONObject(sjson);
			
			if (checkError(obj)) return;

			// A successful add posts what 1 with no obj, so the receiver can rely only on the
			// code.
			msg.what = 1;

		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, "add request timeout!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
	
	/***
	 * 删除商品
	 */
	private void dataDelete(){
		// Delete is sent as a GET to the add handler with the product id, category and a fixed
		// state=1; the URL is not logged on this path.
		String str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_lower/add&loginkey=%s&id=%s&pid=%s&state=1";
		str = String.format(str, mLoginKey, mId, mPid);
		Message msg = new Message();
		mList.clear();
		
		try {
			String sjson = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(sjson);
			
			if (checkError(obj)) return;
			
			// obj is the list cleared at the start of this method, so a successful delete hands
			// the UI an empty list.
			msg.obj = mList;
			msg.what = 1;

		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, "delete request timeout!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
