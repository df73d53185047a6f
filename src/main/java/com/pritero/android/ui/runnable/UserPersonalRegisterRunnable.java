/*
 * Registers a new account on a background thread. run first compares the two password fields; on a
 * mismatch it sends what=21 at once and makes no request. Otherwise the account, password, city
 * and nickname are URL-encoded into the query, while sex is inserted unencoded. The returned
 * loginkey is posted with what=1, and exceptions post what=0 with a string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;
import android.util.Log;

import com.pritero.android.R;
import com.pritero.android.data.object.UserPersonalObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserPersonalRegisterRunnable extends BaseRunnable implements
		Runnable {
	private static final String mTag = "UserPersonalRegisterRunnable";

	public String sAccount;
	public String sPassWord;
	public String sPassWord2;
	public String sCity;
	public String sSex;
	public String sNickName;

	private List<UserPersonalObject> mUserPersonalObjects;

	public UserPersonalRegisterRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
		mUserPersonalObjects = new ArrayList<UserPersonalObject>();
	}

	@Override
	public void run() {
		String url = "http://www.user-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user/reg&account=%s&password=%s&city=%s&nickname=%s&sex=%s";
		Message msg = new Message();
		mUserPersonalObjects.clear();
		
		// sPassWord must be set before run: this comparison sits outside the try, so a null throws
		// out of run instead of posting what=0.
		if(!(sPassWord.equals(sPassWord2))){
			msg.what = 21;//确认密码不正确
			myHandler.sendMessage(msg);
		}else{
			try {
				// Each toString call means a null field throws here, which is caught below and
				// reported as what=0.
				url = String.format(url, URLEncoder.encode(sAccount.toString(),"UTF-8"),
						URLEncoder.encode(sPassWord.toString(),"UTF-8"),
						URLEncoder.encode(sCity.toString(),"UTF-8"),
						URLEncoder.encode(sNickName.toString(),"UTF-8"), sSex);
				String content = HttpUrl.Accept(url, url, mRequestTime, null);
				JSONObject obj = new JSONObject(content);
	
				// When checkError returns true, run returns without posting anything.
				if (checkError(obj)) {
					return;
				}
				JSONObject listobj = obj.getJSONObject("list");
				msg.obj = listobj.getString("loginkey");
				msg.what = 1;
	
			} catch (Exception e) {
				Log.w(mTag, "request timeout!!");
				msg.what = 0;
				msg.obj = R.string.Common_Net_RequestTimeoutError;
				Thread.currentThread().interrupt();
			}
			myHandler.sendMessage(msg);
		}
	}

}
