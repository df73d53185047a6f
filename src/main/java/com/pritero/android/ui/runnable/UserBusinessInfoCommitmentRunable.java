/*
 * Uploads a qualification image for the logged-in account as a multipart form POST carrying the
 * API fields and the login key. It posts what 1 with no obj when checkError does not stop it, or
 * what 0 with a string resource id when anything throws.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserBusinessInfoCommitmentRunable extends BaseRunnable implements Runnable{
	
	//标签
	private static final String mTag = "UserBusinessInfoCommitmentRunable";
	
	public String mLoginKey;
	/**
	 * This is optional. When null, the form is posted with neither the file part nor the "img"
	 * text field.
	 */
	public File mImgFile = null;// 图片

	public UserBusinessInfoCommitmentRunable(IRefreshUIContainer iUIContainer) {
		super.mIRefreshUIContainer = iUIContainer;
	}
	
	@Override
	public void run() {
		submintCommitment();
		
	}
	
	
	private void submintCommitment(){
		String sUrl = "http://www.appserver.example/api.php";		
		Message msgMessage = new Message();
		
		try {
			Map<String, String> textParams = new HashMap<String, String>();
			textParams.put("appkey", "YOUR_APP_KEY");
			textParams.put("secret", "YOUR_APP_SECRET");
			textParams.put("h", "api_trade/qualification");
			textParams.put("loginkey", mLoginKey);
			FormFile formFile = null;
			if(mImgFile!=null)
			{
				// The text field carries only the file name. The file itself goes in a part named
				// "img" and is always labelled application/octet-stream.
				textParams.put("img", mImgFile.getName());
				formFile = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
			}
			String sResultString = HttpUrl.FormPostFile(sUrl, textParams, formFile);
			
			JSONObject objJson = new JSONObject(sResultString);// 返回的数据
			// When checkError returns true, the method returns here without sending a message
			// itself.
			if(checkError(objJson)) return;
			msgMessage.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, sUrl);
			msgMessage.what = 0;
			msgMessage.obj = com.pritero.android.R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msgMessage);
	}

}
