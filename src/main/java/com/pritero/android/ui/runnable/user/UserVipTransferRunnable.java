/*
 * Sends one of two transfer requests to the merchant API on the calling thread and reports the
 * result through myHandler. A caller sets mLoginKey and mCaseType, fills the fields for that step
 * (mPhone and mMoney for case 1, the mSure* fields for case 2), and then runs it. run dispatches
 * on mCaseType. Each step builds a query URL, parses the JSON reply and sends a Message: what is 1
 * with the parsed data, or 0 with a string resource id.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.android.ui.util.Constants;
import com.pritero.net.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserVipTransferRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "UserVipTransderRunnable";
	
	/** 用户登录key **/
	public String mLoginKey;
	
	/** 当前操作类型 **/
	public int mCaseType = 1;//1：检查号码；2：确定转账；
	/** 转账给 手机号码 **/
	public String mPhone;
	/** 转出金额 **/
	public String mMoney;
	
	/** 确定转账对方uid **/
	public String mSureUid;
	/** 确定转账对方号码 **/
	public String mSurePhone;
	/** 确定转账验证码 **/
	public String mSureCode;
	/** 确定转账金额 **/
	public String mSureMoney;
	
	public UserVipTransferRunnable(IRefreshUIContainer iRefreshUIContainer)
	{
		mIRefreshUIContainer = iRefreshUIContainer;
	}// UserVipTransferRunnable() end
	
	@Override
	public void run()
	{
		// Only 1 and 2 do any work; any other mCaseType returns without sending a message.
		switch(mCaseType)
		{
			case 1:
				postCheckPhone();
				break;
			case 2:
				postSureTransfer();
				break;
			default:
				break;
		}// end switch()
	}// run() end
	
	/**
	 * 检查电话号码
	 */
	private void postCheckPhone()
	{
		String strUrl = Constants.MERCHANT_API_URL + "api_user_cash/check";
		
		// A parameter is appended only when CommonUtil.strIsNull reports false, so such fields are
		// left out of the request instead of being sent blank. The base URL already carries a
		// query string, so every pair starts with "&".
		if(!CommonUtil.strIsNull(mLoginKey)) strUrl += "&loginkey=" +encodeParam(mLoginKey);
		if(!CommonUtil.strIsNull(mPhone)) strUrl += "&mobile="+encodeParam(mPhone);
		if(!CommonUtil.strIsNull(mMoney)) strUrl += "&cash="+encodeParam(mMoney);
		
		Message msg = new Message();
		try
		{
			// 取数据
			CommonUtil.systemOutLog(LogType.sys,mTag,"api_user_cash/check");
			String resJson = HttpUrl.Accept(strUrl,strUrl,mRequestTime,null);
			// 异常处理
			JSONObject resObject = new JSONObject(resJson);
			// When checkError reports true, the method returns here and sends no message of its
			// own.
			if(checkError(resObject)) return;
			
			JSONObject listary = resObject.optJSONObject("list");
			String id = CommonUtil.getJsonString("id",listary);
			
			msg.what = 1;
			msg.obj = id;
		}
		catch(Exception ex)
		{
			CommonUtil.systemOutLog(LogType.w,mTag,"api_user_cash/check");
			msg.what = 0;
			// Any exception lands here and is reported as the request-timeout string resource,
			// including a reply that is not valid JSON. In this case msg.obj holds an Integer; on
			// success it holds a String or a List.
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}// end try...catch();
		myHandler.sendMessage(msg);
	}// postCheckPhone() end
	
	/**
	 * 确定转账
	 */
	private void postSureTransfer()
	{
		String strUrl = Constants.MERCHANT_API_URL + "api_user_cash/pass";
		
		if(!CommonUtil.strIsNull(mLoginKey)) strUrl += "&loginkey=" +encodeParam(mLoginKey);
		if(!CommonUtil.strIsNull(mSureUid)) strUrl += "&rid="+encodeParam(mSureUid);
		if(!CommonUtil.strIsNull(mSurePhone)) strUrl += "&mobile="+encodeParam(mSurePhone);
		if(!CommonUtil.strIsNull(mSureCode)) strUrl += "&code="+encodeParam(mSureCode);
		if(!CommonUtil.strIsNull(mSureMoney)) strUrl += "&cash="+encodeParam(mSureMoney);
		
		Message msg = new Message();
		try
		{
			// 取数据
			CommonUtil.systemOutLog(LogType.sys,mTag,"api_user_cash/pass");
			String resJson = HttpUrl.Accept(strUrl,strUrl,mRequestTime,null);
			// 异常处理
			JSONObject resObject = new JSONObject(resJson);
			if(checkError(resObject)) return;
			
			JSONObject listary = resObject.optJSONObject("list");
			// Receivers read the record by fixed position, so the four add calls must keep this
			// order.
			List<Object> mlist = new ArrayList<Object>();
			mlist.add(0, CommonUtil.getJsonString("id",listary));// 转账记录id
			mlist.add(1, CommonUtil.getJsonString("cash",listary));// 转账金额
			mlist.add(2, CommonUtil.getJsonString("mobile",listary));// 转帐给
			mlist.add(3, CommonUtil.getJsonString("time",listary));// 转账时间
			
			msg.what = 1;
			msg.obj = mlist;
		}
		catch(Exception ex)
		{
			CommonUtil.systemOutLog(LogType.w,mTag,"api_user_cash/pass");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}// end try...catch();
		myHandler.sendMessage(msg);
	}// postSureTransfer() end
	
	private static String encodeParam(String value)
	{
		try
		{
			// A value such as "+86 138" becomes "%2B86+138", so a plus sign or a space in a phone
			// number reaches the server unchanged. Every Java platform supports UTF-8, so the
			// fallback that returns the raw value does not normally run.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			return value;
		}// end try...catch();
	}// encodeParam() end
}
