/*
 * Runs one of three account requests on a worker thread, chosen by mOperation: log in with account
 * and password, load the full profile for a login key, or post profile edits with an optional head
 * image. Each path fills the shared mUserInfoObject or builds a form, and calls the server through
 * HttpUrl. It then lets checkError inspect the JSON reply and posts a single Message to myHandler:
 * what=1 on success, or what=0 with an error string resource when anything throws. The public
 * fields must be set before run() is called.
 */
package com.pritero.android.ui.runnable.user;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.user.UserInfoObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginRunnable extends BaseRunnable  implements Runnable
{
	private static final String mTag = "UserLoginRunnable";
	public String mAccount; 		
	public String mPwd;
	/**
	 * mName, mNickName, mSignatrue and mImgFile left null, and mSex left at -1, keep that field
	 * out of the update form.
	 */
	public String mName = null; 
	public int mSex = -1;
	public String mNickName = null;
	public String mSignatrue = null;
	public File mImgFile=null;
	public String mLoginKey;
	/**
	 * 0 logs in, 1 loads the profile and 2 posts edits. Any other value does nothing and posts no
	 * message.
	 */
	public int mOperation = 0;
	/**
	 * One object is reused and handed to the UI as msg.obj, so a second run on the same instance
	 * overwrites fields the UI may still hold.
	 */
	private UserInfoObject mUserInfoObject = new UserInfoObject();
	public UserLoginRunnable(IRefreshUIContainer pIRefreshUIContainer)
	{
		mIRefreshUIContainer = pIRefreshUIContainer;
	}
	
	@Override
	public void run() 
	{
		switch(mOperation)
		{
			case 0 :
				getLoginInfo();
				break;
			case 1 :
				getDataInfo();
				break;
			case 2 :
				editDataInfo();
				break;
		}
		
	}
	
	private void getLoginInfo()
	{
		String url ="http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user/user_login"
				+"&account=%s&password=%s";  //返回id
		Message msg =new Message();
		try 
		{
			// Formatting happens inside the try, so if encoding throws, the catch logs the
			// unformatted template. A null mAccount or mPwd also lands in the catch as what=0.
			url = String.format(url, URLEncoder.encode(mAccount, "UTF-8"), URLEncoder.encode(mPwd, "UTF-8"));
			// the password is masked before logging
			CommonUtil.systemOutLog(LogType.sys, mTag, url.replaceAll("&password=[^&]*", "&password=***"));
			String content = HttpUrl.Accept(url, url, mRequestTime,null);
			JSONObject obj = new JSONObject(content);
			if(checkError(obj)) return;
			JSONObject listobj = obj.getJSONObject("list");
			// Login fills only the id and login key. The other profile fields come from the
			// mOperation=1 request.
			mUserInfoObject.sId = Common.objectToInteger(CommonUtil.getJsonObject("id", listobj));
			mUserInfoObject.sLoginkey =  Common.objectToString(CommonUtil.getJsonObject("loginkey", listobj));
			msg.obj = mUserInfoObject;
			msg.what = 1;
		} 
		catch (Exception e)
		{
			CommonUtil.systemOutLog(LogType.w, mTag, url.replaceAll("&password=[^&]*", "&password=***"));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	private void getDataInfo()
	{
		String url ="http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user/info"
					+"&loginkey=%s";
		Message msg =new Message();
		try 
		{
			// The key is inserted without URL encoding. A null key is formatted as the text "null"
			// and still sent.
			url = String.format(url, mLoginKey);
			CommonUtil.systemOutLog(LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime,null);
			JSONObject obj = new JSONObject(content);
			if(checkError(obj)) return;
			JSONObject listobj = obj.getJSONObject("list");
			mUserInfoObject.sId =  Common.objectToInteger(CommonUtil.getJsonObject("id", listobj));
			mUserInfoObject.sNickName =  Common.objectToString(CommonUtil.getJsonObject("nickname", listobj));
			mUserInfoObject.sCity =  Common.objectToString(CommonUtil.getJsonObject("city", listobj));
			// The server returns a path, which is prefixed with the host to give a full image URL.
			mUserInfoObject.sHead = "http://www.api-host.example" + Common.objectToString(CommonUtil.getJsonObject("head", listobj));
			mUserInfoObject.sTrueName =  Common.objectToString(CommonUtil.getJsonObject("truename", listobj));
			mUserInfoObject.sSex = Common.objectToInteger(CommonUtil.getJsonObject("sex", listobj));
			mUserInfoObject.sAddress =  Common.objectToString(CommonUtil.getJsonObject("address", listobj));
			mUserInfoObject.sSignatrue =  Common.objectToString(CommonUtil.getJsonObject("signatrue", listobj));
			mUserInfoObject.sRockNum =  Common.objectToInteger(CommonUtil.getJsonObject("rock_num", listobj));
			mUserInfoObject.sRockGetNum =  Common.objectToInteger(CommonUtil.getJsonObject("rock_get_num", listobj));
			mUserInfoObject.sRockTotalNum =  Common.objectToInteger(CommonUtil.getJsonObject("rock_total_num", listobj));
			mUserInfoObject.sScore =  Common.objectToInteger(CommonUtil.getJsonObject("score", listobj));
			// Any nonzero get_state counts as true. For example, 2 gives true and 0 gives false.
			mUserInfoObject.sGet_state = Common.objectToInteger(CommonUtil.getJsonObject("get_state", listobj)) == 0 ? false : true;
			mUserInfoObject.sPer_chance =  Common.objectToInteger(CommonUtil.getJsonObject("per_chance", listobj));
			mUserInfoObject.sPerGetNum =  Common.objectToInteger(CommonUtil.getJsonObject("per_get_num", listobj));
			mUserInfoObject.sBind_Phone =  Common.objectToInteger(CommonUtil.getJsonObject("bind_phone", listobj));
			// The "account" value is stored in both sPhone and sAccount.
			mUserInfoObject.sPhone =  Common.objectToString(CommonUtil.getJsonObject("account", listobj));
			mUserInfoObject.sAccount =  Common.objectToString(CommonUtil.getJsonObject("account", listobj));
			mUserInfoObject.sEmail =  Common.objectToString(CommonUtil.getJsonObject("email", listobj));
			mUserInfoObject.sIsVip = CommonUtil.getJsonInt("isvip", listobj);
			mUserInfoObject.sComVipId =  CommonUtil.getJsonInt("com_vip_id", listobj);
			mUserInfoObject.sComNum =  CommonUtil.getJsonInt("com_num", listobj);
			mUserInfoObject.sWatingUse =  CommonUtil.getJsonInt("wating_use", listobj);
			mUserInfoObject.sWatingTalk =  CommonUtil.getJsonInt("waiting_talk", listobj);
			mUserInfoObject.sSpeadNum =  CommonUtil.getJsonInt("spend_num", listobj);
			mUserInfoObject.sBlackHouse =  CommonUtil.getJsonString("black_house", listobj);
			mUserInfoObject.sIs_Vip =  CommonUtil.getJsonInt("is_vip", listobj);
			mUserInfoObject.sCash =  CommonUtil.getJsonString("cash", listobj);
			// A null cash value is replaced with "0" so the UI always has a number string to show.
			// The same applies to earn_cash below.
			if(CommonUtil.isNull(mUserInfoObject.sCash)) mUserInfoObject.sCash = "0";
			mUserInfoObject.sCashEarn =  CommonUtil.getJsonString("earn_cash", listobj);
			if(CommonUtil.isNull(mUserInfoObject.sCashEarn)) mUserInfoObject.sCashEarn = "0";
			msg.obj = mUserInfoObject;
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
	
	private void editDataInfo()
	{
		// The update is a multipart POST to the bare endpoint, with all parameters carried in the
		// form body rather than the query string.
		String url = "http://www.api-host.example/api.php";
		Message msg =new Message();
		try
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("appkey", "YOUR_APP_KEY");
			params.put("secret", "YOUR_SECRET");
			params.put("h", "api_user/update");
			// The login key is always sent, even when null. The optional fields below are added
			// only when the caller set them.
			params.put("loginkey", mLoginKey);
			if(mName!=null) params.put("name", mName);
			if(mNickName!=null) params.put("nickname", mNickName);
			if(mSignatrue!=null) params.put("signatrue", mSignatrue);
			// Uses >= 0 so that 0 is still sent as a valid sex while the -1 default is skipped.
			if(mSex>=0)params.put("sex", String.valueOf(mSex));
			FormFile formfile= null;
			// The image goes as a file part named "head", and its file name is also sent as the
			// "fileName" parameter.
			if(mImgFile!=null)
			{
				params.put("fileName", mImgFile.getName());
				formfile = new FormFile(mImgFile.getName(), mImgFile, "head","application/octet-stream");
			}
			String content = HttpUrl.FormPostFile(url, params, formfile);
			JSONObject obj = new JSONObject(content);
			if(checkError(obj)) return;
			// A successful edit carries no obj. The UI is expected to reload the profile if it
			// needs the new values.
			msg.what = 1;
		} 
		catch (Exception e) 
		{
			CommonUtil.systemOutLog(LogType.w,mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
