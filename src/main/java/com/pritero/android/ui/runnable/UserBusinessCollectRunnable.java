/*
 * Runs one of two paged server queries chosen by mOperation. "alllist" fetches expense-return
 * records, and "onelist" fetches a prize-claim list. Callers set the login key, paging and
 * optional filters as public fields before running. Both paths append parsed BusinessCollectObject
 * rows to the shared mList and post what 1 with the results, or what 0 with a string resource id
 * on any exception. The two success messages carry differently shaped obj values.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.data.object.BusinessCollectObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家返还记录与获奖列表 Runnable
 */
public class UserBusinessCollectRunnable extends BaseRunnable implements Runnable {
	
	//标签
	private static final String mTag = "UserBusinessCollectRunnable";
	/**
	 * Appended to the URL as-is when non-null, with no URL encoding. The same applies to the time,
	 * id and state filters below.
	 */
	public String mLoginKey = null;
	//接口类型
	public String mOperation = "alllist";//listInfo()
	/**
	 * Always sent. listInfo also assumes pages start at 1 when numbering rows.
	 */
	public int mPage;//分页
	public int mPageSize;
	public String mStartTime = null;//起始时间
	public String mEndTime = null;//结束时间
	public String mId = null;
	public String mState = null;
	
	/**
	 * Neither query clears this list, so rows from each run are appended after those of earlier
	 * runs on the same object.
	 */
	public List<BusinessCollectObject> mList = new ArrayList<BusinessCollectObject>();
	
	public UserBusinessCollectRunnable(IRefreshUIContainer iUIContainer) {
		super.mIRefreshUIContainer = iUIContainer;
		mList.clear();
	}

	@Override
	public void run() {	
		//接口走向
		if(mOperation.equals("alllist")) listInfo();			//返还服务
		if(mOperation.equals("onelist")) oneWinnerList();//商家获奖列表
		
	}
	
	/**
	 * 返还服务  
	 */
	private void listInfo(){
		String sUrl = "http://www.appserver.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_expense_record/cmp_records";
		if(mLoginKey!=null){//用户唯一标识符
			sUrl+="&loginkey="+mLoginKey;
		}
		if(mStartTime!=null){//起始时间
			sUrl+="&start_time="+mStartTime;
		}
		if(mEndTime!=null){//结束时间
			sUrl+="&end_time="+mEndTime;
		}
		// Paging is appended even when mPage or mPageSize is 0.
		sUrl+="&page="+mPage+"&pagesize="+mPageSize;//分页
		Message msgMessage = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, sUrl);
			String sResult = HttpUrl.Accept(sUrl, sUrl,mRequestTime,null);// 请求
			JSONObject objJson = new JSONObject(sResult);// 返回的数据
			if(checkError(objJson)) return;
			JSONArray objList = objJson.getJSONArray("list");
			// This is the number of rows on earlier pages. With mPage 3 and mPageSize 10 it is 20,
			// so this page's rows get sIds from "21" upward.
			int ListIndex = (mPage-1)*mPageSize;
			int nCount = objList.length();
			for(int i = 0; i < nCount; i++){
				JSONObject objContent = objList.optJSONObject(i);
				BusinessCollectObject order = new BusinessCollectObject();
				// Here sId is a display row number, not a server id, unlike in oneWinnerList.
				order.sId = String.valueOf(i+1+ListIndex);//编号	
				order.sUserName = CommonUtil.getJsonString("nickname", objContent);//用户名
				order.sCostPrice = CommonUtil.getJsonString("cost_price", objContent);//消费总额
				order.sMoney = CommonUtil.getJsonString("dis_price", objContent);//消费所得的抵用券
				order.sDealTime = CommonUtil.getJsonString("time", objContent);//消费时间
				mList.add(order);
			}
			// The obj is a three-element list: the row list, the "count" string and the "sum"
			// string. Receivers must unpack it by position.
			List<Object> list = new ArrayList<Object>();	
			list.add(mList);//列表
			list.add(CommonUtil.getJsonString("count",objJson));//条数
			list.add(CommonUtil.getJsonString("sum",objJson));//抵用券总数
			// getInt throws when "page_count" is missing or not numeric, which turns an otherwise
			// parsed page into a what 0 failure.
			msgMessage.arg1 = objJson.getInt("page_count");
			msgMessage.obj = list;
			msgMessage.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, sUrl);
			msgMessage.what = 0;
			msgMessage.obj = com.pritero.android.R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msgMessage);
		
	}
	
	/**
	 * 查询商家获奖列表
	 */
	public void oneWinnerList(){
		String sUrl = "http://www.appserver.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/deal_prize_list";
		if(mLoginKey!=null) sUrl +="&loginkey="+mLoginKey;//用户唯一标识符
		if(mId!=null) sUrl +="&pid="+mId;//基准价ID
		if(mState!=null) sUrl +="&state="+mState;//是否领取
		sUrl += "&page="+mPage+"&pagesize="+mPageSize;
		
		Message msgMessage = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, sUrl);
			String sResult = HttpUrl.Accept(sUrl, sUrl,mRequestTime,null);// 请求
			JSONObject jsonObject = new JSONObject(sResult);// 返回的数据
			if(checkError(jsonObject)) return;
			JSONArray objList = jsonObject.getJSONArray("list");
			int nCount = objList.length();
			for(int i = 0; i < nCount; i++){
				JSONObject objContent = objList.optJSONObject(i);
				BusinessCollectObject order = new BusinessCollectObject();
				// Here sId is the server's record id.
				order.sId = CommonUtil.getJsonString("id", objContent);//	编号
				order.sUid = CommonUtil.getJsonString("uid", objContent);//	用户ID
				order.sUserName = CommonUtil.getJsonString("uname", objContent);//	用户名
				order.sPhone = CommonUtil.getJsonString("phone", objContent);//	电话
				order.sDealTime = CommonUtil.getJsonString("deal_time", objContent);//	领取时间
				mList.add(order);
			}
			// Unlike listInfo, obj is the row list itself, and the page count is read through
			// CommonUtil.getJsonInt.
			msgMessage.arg1 = CommonUtil.getJsonInt("page_count", jsonObject);//总页数
			msgMessage.obj = mList;
			msgMessage.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, sUrl);
			msgMessage.what = 0;
			msgMessage.obj = com.pritero.android.R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msgMessage);
	}
}
