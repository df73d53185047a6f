/*
 * Submits a complaint with an optional reason id, title, content, coordinates and address, and
 * picks the transport by whether an image is attached. Without an image the fields go as a GET
 * query; with one they go as a multipart form with the file in the img part. Both paths check the
 * JSON reply with checkError, then post what=1 on success or what=0 with the timeout string on any
 * exception.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 吐槽信息
 */
public class UserDuiJiangRequestRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "UserDuiJiangRequestRunnable";
	// 秘钥
	public String mLoginKey = null;
	// 吐槽类型
	public String mRid;
	// 经度
	public String mCoord_x = null;
	// 纬度
	public String mCoord_y = null;
	// id
	public String mId = null;

	// 标题
	public String mTitle;
	// 内容
	public String mDiscript;

	// 地址
	private String mAddress;

	// 图片
	public File mImgFile;

	public UserDuiJiangRequestRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		// Only the presence of an image picks the path; both paths send the same set of optional
		// fields.
		if (mImgFile == null)
			noPostImage();
		else
			postImage();
	}

	/**
	 * 提交吐槽(带图片)
	 */
	private void postImage() {
		String url = "http://www.service-host.example/api.php";
		Message msg = new Message();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("appkey", "YOUR_APP_KEY");
			params.put("secret", "YOUR_APP_SECRET");
			params.put("h", "api_user/complain");
			// loginkey is put into the form unconditionally here, while the GET path adds it only
			// when it is non-null.
			params.put("loginkey", mLoginKey);
			if (mId != null) {
				params.put("id", mId);
			}
			if (mRid != null) {
				params.put("rid", mRid);
			}
			if (mTitle != null) {
				params.put("title", mTitle);
			}
			if (mDiscript != null) {
				params.put("content", mDiscript);
			}
			if (mCoord_x != null) {
				params.put("coord_x", mCoord_x);
			}
			if (mCoord_y != null) {
				params.put("coord_y", mCoord_y);
			}
			if (mAddress != null) {
				params.put("address", mAddress);
			}

			FormFile formfile = null;
			// run only calls postImage when mImgFile is set, so on this path the check passes and
			// formfile is always built.
			if (mImgFile != null) {// 图片
				params.put("fileName", mImgFile.getName());
				formfile = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
			}

			String content = HttpUrl.FormPostFile(url, params, formfile);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;

			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * 提交吐槽(不带图片)
	 */
	private void noPostImage() {
		String url = "http://www.service-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/complain";
		Message msg = new Message();
		try {
			// Each field is appended only when set. Title, content and address are URL-encoded
			// because they are free text, while the key, ids and coordinates are appended as they
			// are; for example rid 3 and title a b give &rid=3&title=a+b.
			if (mLoginKey != null) {
				url += "&loginkey=" + mLoginKey;
			}
			if (mId != null) {
				url += "&id=" + mId;
			}
			if (mRid != null) {
				url += "&rid=" + mRid;
			}
			if (mTitle != null) {
				url += "&title=" + URLEncoder.encode(mTitle);
			}
			if (mDiscript != null) {
				url += "&content=" + URLEncoder.encode(mDiscript);
			}
			if (mCoord_x != null) {
				url += "&coord_x=" + mCoord_x;
			}
			if (mCoord_y != null) {
				url += "&coord_y=" + mCoord_y;
			}
			if (mAddress != null) {
				url += "&address=" + URLEncoder.encode(mAddress);
			}

			// Unlike the other requests in this file, the outgoing URL is logged at level v.
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;

			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
