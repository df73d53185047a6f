/*
 * Asks the server whether a newer app version than mCurrorVersion exists and reports the answer
 * through myHandler. It posts what 1 with a filled VersionObject when an update exists, what 2
 * when the server's "list" is the value false, and what 0 for a null response or a parse failure.
 * Work starts only when mOperation is "version", compared case-insensitively.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.data.object.VersionObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import org.json.JSONObject;

/**
 * 系统相关 更新APP Runnable
 */
public class SystemRunnable extends BaseRunnable implements Runnable{
	
	//标签
	private static final String mTag = "SystemRunnable";
	// 操作
	public String mOperation = "";
	/**
	 * Substituted into the %s of the request URL, so "100" sends version=100 unless the caller
	 * sets another value.
	 */
	public String mCurrorVersion="100";
	
	public SystemRunnable(IRefreshUIContainer iUIContainer) {
		super.mIRefreshUIContainer = iUIContainer;
	}
	
	@Override
	public void run() {
		// A null mOperation or any other value returns without sending a message.
		if(mOperation!=null &&mOperation.toLowerCase().equals("version"))
		{
			getVersion();
		}
		
	}
	
	/**
	 * 获取最新版本信息
	 */
	private void getVersion(){
		String sUrl = "http://www.appserver.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_version/check&type=0&version=%s";
		Message msgMessage = new Message();
		VersionObject version = new VersionObject();
		sUrl = String.format(sUrl, mCurrorVersion);
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, sUrl);
		String sResult = HttpUrl.Accept(sUrl, sUrl, mRequestTime, null);// 请求
		
		// A null response is reported as what 0 with no obj, before any parsing.
		if(sResult==null)
		{
			msgMessage.what = 0;
			myHandler.sendMessage(msgMessage);
			return;
		}
		try {
			JSONObject listObject = new JSONObject(sResult);
			
			// get("list") throws when the key is absent, which leads to what 0. Only a "list"
			// whose text is "false" counts as "no update".
			if(listObject==null || (!listObject.get("list").equals(null) && listObject.get("list")
					.toString().equals("false")))
			{
				//没有最新版本，无需升级
				msgMessage.what = 2;
				myHandler.sendMessage(msgMessage);
				return ;
			}
			// This throws when "list" is not an object, for example JSON null, and the catch then
			// reports what 0.
			listObject = listObject.getJSONObject("list");
			if(listObject==null)
			{
				msgMessage.what = 0;
				myHandler.sendMessage(msgMessage);
				return ;
			}
			
			version.sId = Common.objectToString(CommonUtil.getJsonObject("id",
					listObject));
			version.sDescript = Common.objectToString(CommonUtil.getJsonObject("descript",
					listObject));
			version.sName = Common.objectToString(CommonUtil.getJsonObject("name",
					listObject));
			version.sUrl = Common.objectToString(CommonUtil.getJsonObject("url",
					listObject));
			// sMust becomes true exactly when "must" converts to the integer 0.
			version.sMust = Common.objectToInteger(CommonUtil.getJsonObject("must",
					listObject))==0?true:false;

			if(version.sUrl!=null && version.sUrl.toLowerCase().indexOf("http://")==-1)
				version.sUrl = "http://www.appserver.example"+version.sUrl;
			msgMessage.obj = version;
			msgMessage.what = 1;
			
			
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, sUrl);
			msgMessage.what = 0;
		}
		myHandler.sendMessage(msgMessage);
	}
	
}
