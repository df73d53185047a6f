/*
 * Talks to the notice endpoints for four operations chosen by mOperation: a paged list, one
 * notice's detail, one push message's detail, and deletion. The caller sets mOperation, mId,
 * mLoginKey, mType and the paging fields, then runs the instance. Each operation builds its own
 * URL, parses the response and sends myHandler one message. That message is either what 1 with the
 * result in obj (a NoticeObject, the shared mList, or nothing for delete), or what 0 with a string
 * resource id.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.user.NoticeObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeRunnable extends BaseRunnable implements Runnable
{
	private final static String mTag = "NoticeRunnable";
	
	public int mType;    //消息类型，1:系统消息；0:推送消息
	public String mLoginKey;	
	public int mPage;
	public int mPageSize;
	public int mId;
	public String mOperation;
	/**
	 * getList appends to this list and it is never cleared after construction, so a reused
	 * instance returns earlier pages' notices as well.
	 */
	List<NoticeObject> mList = new ArrayList<NoticeObject>();
	
	public NoticeRunnable(IRefreshUIContainer iRefreshUIContainer)
	{
		mIRefreshUIContainer = iRefreshUIContainer;
		mList.clear();
	}
	
	@Override
	public void run()
	{		
		// mOperation must be set: a null value throws here, outside any catch, and a value
		// matching none of the four runs nothing and sends no message.
		if (mOperation.equals("list"))   getList();
		if (mOperation.equals("one"))	 getOne();
		if (mOperation.equals("delete")) delete();
		if (mOperation.equals("userone")) getUserOne();
	}
	
	private void delete()
	{	
		// The login key is always appended, even when it is null or empty.
		String mUrl = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_notice/del&id=" + mId + "&loginkey=" + mLoginKey;
		Message msg = new Message();
		try
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, mUrl);
			String json = HttpUrl.Accept(mUrl, mUrl, mRequestTime, null);
			JSONObject listobj = new JSONObject(json);
			// If checkError reports true, no message is sent from here; otherwise the success
			// message carries no obj.
			if (checkError(listobj)) return;
			msg.what = 1;
		}
		catch(Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, mUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);		
	}
	
	/**
	 * 获取公告详细
	 */
	private void getOne()
	{	
		String mUrl = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_notice/read&id=" + mId;
		// The login key is added only when it is non-null and non-empty.
		if (mLoginKey != null && !mLoginKey.equals("")) mUrl += "&loginkey=" + mLoginKey;
		Message msg = new Message();
		try
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, mUrl);
			String json = HttpUrl.Accept(mUrl, mUrl, mRequestTime, null);
			JSONObject listobj = new JSONObject(json);
			if (checkError(listobj)) return;
			JSONObject obj = listobj.getJSONObject("list");
			NoticeObject item = new NoticeObject();
			item.sId 		= Common.objectToInteger(CommonUtil.getJsonObject("id", obj));
			item.sTitle		= Common.objectToString(CommonUtil.getJsonObject("title", obj));
			item.sContent	= Common.objectToString(CommonUtil.getJsonObject("content", obj));
			item.sThumb		= Common.objectToString(CommonUtil.getJsonObject("thumb", obj));
			item.sTime		= Common.objectToString(CommonUtil.getJsonObject("time", obj));
			item.sImg		= Common.objectToString(CommonUtil.getJsonObject("img", obj));
			msg.obj = item;
			msg.what = 1;
		}
		catch(Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, mUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);		
	}
	
	/**
	 * 获得推送消息的详细
	 */
	private void getUserOne()
	{	
		String mUrl = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_msg/push_msg_info&id=" + mId;
		if (mLoginKey != null && !mLoginKey.equals("")) mUrl += "&loginkey=" + mLoginKey;
		Message msg = new Message();
		try
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, mUrl);
			String json = HttpUrl.Accept(mUrl, mUrl, mRequestTime, null);
			JSONObject listobj = new JSONObject(json);
			if (checkError(listobj)) return;
			JSONObject obj = listobj.getJSONObject("list");
			NoticeObject item = new NoticeObject();
			
			/**
			 * 推送消息没有这个title，定死“商户推送信息”
			 */
			item.sTitle = CommonUtil.getJsonString("title", obj) != null ? CommonUtil.getJsonString("title", obj) : "商户推送信息";
			item.sContent	= CommonUtil.getJsonString("content", obj);
			item.sTime		= CommonUtil.getJsonString("time", obj);
			// Unlike the notice detail, this reads fields with getJsonString and getJsonInt and
			// also fills sCid; id, thumb and img are not read.
			item.sCid = CommonUtil.getJsonInt("cid", obj);
			msg.obj = item;
			msg.what = 1;
		}
		catch(Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, mUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);		
	}
	
	
	/**
	 * 获取消息记录
	 */
	private void getList()
	{
		String mUrl = "http://www.shop-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_notice/notice";
		if (mLoginKey != null && !mLoginKey.equals("")) mUrl += "&loginkey=" + mLoginKey;
		// Only 0 or 1 is sent as type, and any other value omits the filter; since mType defaults
		// to 0, an unset instance asks for type 0.
		if (mType == 1 || mType == 0 ) mUrl += "&type=" + mType;		//1为公告，0为推送
		// The paging fields have no defaults, so if the caller sets neither, the URL ends with
		// "&page=0&pagesize=0".
		mUrl += "&page=" + mPage + "&pagesize=" + mPageSize;
		
		Message msg = new Message();
		try
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, mUrl);
			String json = HttpUrl.Accept(mUrl, mUrl, mRequestTime, null);
			JSONObject listobj = new JSONObject(json);
			if (checkError(listobj)) return;
			JSONArray listary = listobj.getJSONArray("list");
			int size = listary.length();
			for (int i = 0; i < size; i++) 
			{					
				JSONObject item = listary.optJSONObject(i);
				NoticeObject mNoticeObject = new NoticeObject();
				mNoticeObject.sId 		= Common.objectToInteger(CommonUtil.getJsonObject("id", item));
				mNoticeObject.sTitle 	= Common.objectToString(CommonUtil.getJsonObject("title", item));
				mNoticeObject.sTime		= Common.objectToString(CommonUtil.getJsonObject("time", item));
				// The img value is read as a number and only whether it is positive matters: for
				// example, 3 gives true and 0 gives false.
				mNoticeObject.sHaveImage = Common.objectToInteger(CommonUtil.getJsonObject("img", item)).intValue() > 0;
				mList.add(mNoticeObject);
			}
			// getInt throws when page_count is missing or not numeric, so the whole request then
			// fails and the parsed items are not sent.
			msg.arg1 = listobj.getInt("page_count");
			msg.obj = mList;
			msg.what = 1;
		}
		catch(Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, mUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

}
