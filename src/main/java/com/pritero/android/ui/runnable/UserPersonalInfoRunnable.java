/*
 * Fetches or updates a user's profile on a background thread and posts the result to myHandler.
 * Before calling run, the caller sets mOperation to "info" or "edit" and fills the public request
 * fields; any other operation value does nothing. The info path parses the response's "list"
 * object into a reused UserPersonalObject and sends it with what=1. The edit path sends the
 * changed fields as multipart form parameters, optionally with an image file, and replies with
 * what=1 and no payload. Any exception sends what=0 with a string resource id; when checkError
 * returns true, nothing is sent from here.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;
import android.util.Log;

import com.pritero.android.R;
import com.pritero.android.data.object.UserPersonalObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserPersonalInfoRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "UserPersonalInfoRunnable";

	/**
	 * Selects the branch in run; it starts as "" so the equals calls never meet null.
	 */
	public String mOperation;
	public String mLoginKey;
	/**
	 * mName, mNickName and mSignatrue use null to mean "leave unchanged": dataEdit adds a form
	 * field only for non-null values.
	 */
	public String mName;
	public String mNickName;
	public String mSignatrue;
	public File mImgFile;

	/**
	 * One instance is refilled on every info call and handed out as msg.obj, so a later call
	 * overwrites the object an earlier message points to.
	 */
	private UserPersonalObject mUserPersonalObject;

	public UserPersonalInfoRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mOperation = "";
		mName = null;
		mNickName = null;
		mSignatrue = null;
		mImgFile = null;
		mIRefreshUIContainer = iRefreshUIContainer;
		mUserPersonalObject = new UserPersonalObject();
	}

	@Override
	public void run() {
		if (mOperation.equals("info")) {
			dataInfo();
		} else if (mOperation.equals("edit")) {
			dataEdit();
		}
	}

	private void dataInfo() {
		String url = "http://www.user-portal.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_user/info&loginkey=%s";
		Message msg = new Message();
		try {
			// mLoginKey is inserted into the query as-is, without URL encoding.
			url = String.format(url, mLoginKey);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			// When checkError returns true, the method returns before any message is sent.
			if (checkError(obj)) {
				return;
			}

			JSONObject listobj = obj.getJSONObject("list");
			mUserPersonalObject.sNickName = listobj.getString("nickname");
			mUserPersonalObject.sCity = listobj.getString("city");
			// The response's "head" value is appended to the site root to form the full image URL.
			mUserPersonalObject.sHead = "http://www.user-portal.example"
					+ listobj.getString("head");
			mUserPersonalObject.sName = listobj.getString("name");
			mUserPersonalObject.sSex = listobj.getString("sex");
			mUserPersonalObject.sBirthday = listobj.getString("birthday");
			mUserPersonalObject.sConstellation = listobj
					.getString("constellation");
			mUserPersonalObject.sAddress = listobj.getString("address");
			mUserPersonalObject.sHeight = listobj.getString("height");
			mUserPersonalObject.sSignatrue = listobj.getString("signatrue");
			mUserPersonalObject.sAge = listobj.getString("age");

			msg.obj = mUserPersonalObject;
			msg.what = 1;

		} catch (Exception e) {
			Log.v("10000", "TczssError");
			msg.what = 0;
			// On failure msg.obj is a string resource id, not text, so the receiver must resolve
			// it.
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			// Sets the current thread's interrupt flag after any exception, including JSON parse
			// errors.
			Thread.currentThread().interrupt();
		}

		myHandler.sendMessage(msg);
	}

	private void dataEdit() {
		String url = "http://www.user-portal.example/api.php";
		Message msg = new Message();
		FormFile formfile = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appkey", "YOUR_APP_KEY");
			params.put("secret", "YOUR_SECRET");
			params.put("h", "api_user/update");
			params.put("loginkey", mLoginKey);
			
			if (mName != null) {
				params.put("name", mName);
			}

			if (mNickName != null) {
				params.put("nickname", mNickName);
			}

			if (mSignatrue != null) {
				params.put("signatrue", mSignatrue);
			}

			// The file name goes into the plain parameters, and the file itself is sent as the
			// "head" part with a generic binary content type.
			if (mImgFile != null) {
				params.put("fileName", mImgFile.getName());
				formfile = new FormFile(mImgFile.getName(), mImgFile, "head",
						"application/octet-stream");
			}
			
			
			
			// formfile is still null here when no image was set.
			String content = HttpUrl.FormPostFile(url, params, formfile);
			JSONObject obj = new JSONObject(content);

			if (checkError(obj)) {
				return;
			}
			// Success carries no payload; msg.obj stays unset.
			msg.what = 1;
		} catch (Exception e) {
			Log.v("10000", "TczssError");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			Thread.currentThread().interrupt();
		}

		myHandler.sendMessage(msg);
	}
}
