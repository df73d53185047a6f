/*
 * Uploads a coupon-order comment or complaint in two steps: sendRecord sends the text fields as a
 * GET query and gets back a record id, then sendImage posts each path in the static mThumbList as
 * a multipart form under that id. addOrder runs the two steps in that order and posts the result
 * to myHandler: what 1 when every image succeeds, 82 with a failed-image count, or 0 with the
 * timeout string resource. Callers set the public fields, mCaseType included, before the runnable
 * runs.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CashCouponRequestRunnable extends BaseRunnable implements Runnable{
	private static final String mTag = "CashCouponRequestRunnable";
	public int mType = 0;/**留言类型 0://类型(0-默认分类)(1-商品分类)(2-服务分类)(3-环境分类)*/
	public int mId  = 0;/**盈商代金券订单ID**/
	public int mCid = 0;/**盈商代金券ID**/
	public int mStar = 0;/** 分数 （好中差 5,3,1）**/
	public String mDiscript = null;/**内容**/
	public String mLoginKey = null;
	public String mCoord_x = null;/**经度**/
	public String mCoord_y = null;/**纬度**/
	/**
	 * Static, so all instances share one list; sendImage clears it after each upload pass.
	 */
	public static ArrayList<String> mThumbList = new ArrayList<String>();/** 图片路径列表**/
	private Map<String, String> mParaMap = new HashMap<String, String>();
	private String UrlStr = "http://www.tradearea.example/api.php";
	public int mCaseType = 0;/**1为留言评价  2为投诉**/
	
	public CashCouponRequestRunnable(IRefreshUIContainer mIRefreshUIContainer)
	{
		this.mIRefreshUIContainer = mIRefreshUIContainer;
	}
	public void run() {
		addOrder();
		
	}
	/**
	 * sendRecord returns -1 when checkError flags the response, and nothing is posted from here
	 * then; 0 means the text upload failed; a positive id leads to the image upload.
	 */
	private void addOrder() {
		
		Message msg = new Message();
		int lose = 0;
		int id = sendRecord();
		switch (id) {
		case -1:
			return;
		case 0:{
			CommonUtil.systemOutLog(LogType.w, mTag, "文本信息上传失败!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		    break;
		}
		default:
			lose = sendImage(id);
			
			switch(lose) {
			case 0:
				msg.what = 1;
				myHandler.sendMessage(msg);
				return;
			default:
				msg.what = 82;
				// For example, 3 images with 1 success give lose 2, and the text reads "2
				// 张图片上传失败！".
				msg.obj = lose + " 张图片上传失败！"; 
				myHandler.sendMessage(msg);
				return;
			}
		}
		myHandler.sendMessage(msg);
		return;
	}
	private int sendRecord()
	{
		int id = 0;
		try{
			String url = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=";

			switch(mCaseType)
			{
			case 1:/**留言评价，得到id**/
				url += "api_business_coupon/comment";
				if (mId > 0)
				{
					url = url + "&id=" + mId;
				}
				if (mCid > 0)
				{
					url = url + "&cid=" + mCid;
				}
				// A type of 0 is still sent, because only negative values are left out, unlike mId
				// and mCid, which must be positive.
				if (mType > -1)
				{
					url = url + "&type=" + mType;
				}
				break;
			case 2:/**投诉**/
				url += "api_business_coupon/complaints";
				if (mId > 0)
				{
					url = url + "&oid=" + mId;
				}
				if (mCid > 0)
				{
					url = url + "&cid=" + mCid;
				}
				break;
			}
			
			if (mStar >= 0)/**评价星级**/
			{
				url = url + "&star=" + mStar;
			}
			if (null != mLoginKey)
			{
				url = url + "&loginkey=" + mLoginKey;
			}
			
			if (null != mDiscript)
			{
				// Only the description is URL-encoded; the login key and coordinates are appended
				// as given.
				url = url + "&because=" + URLEncoder.encode(mDiscript,UrlEndcoudStr);
			}
			if (null != mCoord_x)
			{
				url = url + "&coord_x=" +  mCoord_x;
			}
			
			if (null != mCoord_y)
			{
				url = url + "&coord_y=" + mCoord_y;
			}
			CommonUtil.systemOutLog( LogType.sys, mTag, hideKeys(url));
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
			{
				return -1;
			}
			JSONObject jsonObj = obj.getJSONObject("list");
			String jsonStr = CommonUtil.getJsonString("id", jsonObj);
			// A missing id, or the literal "false", leaves id at 0, and so does any exception
			// caught below.
			if (null != jsonStr && !jsonStr.equals("false")){
				id = Common.objectToInteger(jsonStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	private int sendImage(int id)
	{
		int lose = 0;
		// Without a positive id this reports no failures and leaves the list uncleared.
		if (mThumbList == null || id < 1) return 0;
		
		int size = mThumbList.size();
		// Counting starts at the list size and drops by one per confirmed upload, so missing files
		// and failed posts both count as lost; 3 paths with one missing file and two successes
		// return 1.
		lose = size;
		for (int i = 0; i < size; i ++)
		{
			File mImgFile = new File(mThumbList.get(i));
			if (mImgFile == null || mImgFile.exists() == false) continue;/**先检测文件是否存在**/
			
			mParaMap.clear();
			mParaMap.put("appkey", "YOUR_APP_KEY");
			mParaMap.put("secret", "YOUR_APP_SECRET");
			switch(mCaseType)
			{
			case 1:/**留言上传,评价**/
				mParaMap.put("h", "api_business_coupon/complaints_addpic");
				mParaMap.put("id", Common.objectToString(id));
				break;
			case 2:/**投诉**/
				mParaMap.put("h", "api_business_coupon/complaints_addpic");
				mParaMap.put("id", Common.objectToString(id));
				break;
			}
			mParaMap.put("loginkey", mLoginKey);
			// Serial is the 1-based position in mThumbList, so skipped files leave gaps in the
			// sequence.
			mParaMap.put("serial", Common.objectToString(i + 1));
			FormFile image = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
			
			try
			{
			    String content = HttpUrl.FormPostFile(UrlStr, mParaMap, image);
			    
			    JSONObject obj = new JSONObject(content); 
				if (checkError(obj))
				{
					continue;
				}
				JSONObject jsonObj = obj.getJSONObject("list");
				String jsonStr = CommonUtil.getJsonString("id", jsonObj);
				if (null != jsonStr && !jsonStr.equals("false")){
					// id is replaced by the id in each image response, and later images send that
					// new value.
					id = Common.objectToInteger(jsonStr);
				}else{
					continue;
				}
			} catch (Exception e) {
				CommonUtil.systemOutLog(LogType.w, mTag, "图片上传失败!!");
				continue;
			}
			
			if (id > 0) 
				lose--;
		}
		
		/*清除图片数据**/
		mThumbList.clear();
		
		return lose;
	}
	/** 日志中隐藏密钥和登录key **/
	private static String hideKeys(String url)
	{
		// Masks the values of secret and loginkey up to the next '&'; "loginkey=k1&oid=7" becomes
		// "loginkey=***&oid=7".
		return url.replaceAll("(secret|loginkey)=[^&]*", "$1=***");
	}
}
