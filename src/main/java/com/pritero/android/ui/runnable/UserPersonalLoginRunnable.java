/*
 * Logs a user in on a background thread. The account and password are URL-encoded into a GET
 * query, and the response's "list.loginkey" is posted to myHandler with what=1. Any exception
 * posts what=0 with a timeout string resource id; a null mAccount or mPwd makes URLEncoder.encode
 * throw inside the try, so it also ends on this path.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;
import android.util.Log;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.net.HttpUrl;

import org.json.JSONObject;

import java.net.URLEncoder;

public class UserPersonalLoginRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "UserPersonalLoginRunnable";

	public String mAccount;
	public String mPwd;

	public UserPersonalLoginRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String url = "http://www.user-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user/login&account=%s&password=%s";
		Message msg = new Message();
		try {
			url = String.format(url, URLEncoder.encode(mAccount, "UTF-8"), URLEncoder.encode(mPwd, "UTF-8"));
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			// When checkError returns true, run returns without posting anything.
			if (checkError(obj)) {
				return;
			}

			JSONObject listobj = obj.getJSONObject("list");

			// The login key string is the whole success payload.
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
