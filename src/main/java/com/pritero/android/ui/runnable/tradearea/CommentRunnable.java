/*
 * Loads coupon comments for the trade area, or posts a reply to one, as chosen by mCaseType. The
 * list request sends filter and paging fields as a GET query and posts the parsed CommentObject
 * items, with the page count in arg1. The count request returns good, medium, poor and total
 * counts in one CommentObject. The reply goes out as form fields through HttpUrl.FormPostFile.
 * Results reach myHandler as what 1, or as what 0 (timeout string) or 82 (reply-failure text).
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.CommentObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.FormFile;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "CommentRunnable";
	/**
	 * Any value other than 1, 2 or 3 makes run() do nothing and post no message.
	 */
	public int mCaseType = 1;/**
	 * 1， 留言列表 2 留言数目 3留言回复
	 **/
	public int mGetType;/** 获取类型 1好评 2中评 3差评 0不是好差中即全部 **/
	public int mPageSize;
	public int mPage;
	public int mCommentType;/** 缺省所有分类 1，商品 2，服务 3，环境 **/
	public int mCid;/** 代金券ID **/
	public String mLoginkey;
	public String mContent = ""; /** 评论内容 **/
	/**
	 * Never cleared in this class, so a second getList run on the same instance posts the earlier
	 * items ahead of the new ones.
	 */
	private List<CommentObject> mList = new ArrayList<CommentObject>();
	private Map<String, String> mParaMap = new HashMap<String, String>();
	private String UrlStr = "http://www.tradearea.example/api.php";

	public CommentRunnable(
			IRefreshUIContainer iRefreshUIContainer) {
		this.mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		switch (mCaseType) {
		case 1:
			getList();
			break;
		case 2:
			getNumber();
			break;
		case 3:
			commentReply();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取留言列表
	 **/
	private void getList() {
		String url = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=";
		url += "api_business_coupon/total_comment_list";

		if (mCid > 0) {/** 代金券id **/
			url = url + "&cid=" + mCid;
		}

		// mCommentType defaults to 0, which passes this test, so level is sent unless a negative
		// value is set.
		if (mCommentType > -1) {/** 留言类型 0.全部分类 1.商品分类 2.服务分类 3.环境分类 **/
			url = url + "&level=" + mCommentType;
		}

		// 1 is the only value never sent; 0, 2 and 3 all go out as cat.
		if (mGetType != 1) {/** 获取类型 1好评 2中评 3差评 0不是好差中即全部 **/
			url = url + "&cat=" + mGetType;
		}

		// Page and page size are always sent and stay 0 unless the caller sets them.
		url = url + "&page=" + mPage + "&pagesize=" + mPageSize;

		Message msg = new Message();

		try {
			CommonUtil.systemOutLog(LogType.sys, mTag, hideKeys(url));
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			}

			JSONArray listary = obj.getJSONArray("list");
			int count = listary.length();
			for (int i = 0; i < count; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				CommentObject item = new CommentObject();
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sCid = CommonUtil.getJsonInt("cid", itemJson);
				item.sStar = CommonUtil.getJsonInt("star", itemJson);/** 星级 **/
				item.sBecaues = CommonUtil.getJsonString("because", itemJson);/** 留言 **/
				item.sNickName = CommonUtil.getJsonString("uname", itemJson);/**昵称**/
				item.sAnswer = CommonUtil.getJsonString("answer", itemJson);/** 回复 **/
				ArrayList<String> arrayImg = new ArrayList<String>();
				// When "img" is absent or JSON null, sArrImg is an empty list rather than null.
				if (!itemJson.isNull("img")) {
					JSONArray imgList = itemJson.getJSONArray("img");
					for (int j = 0; j < imgList.length(); j++) {
						String imgStr = imgList.getString(j);
						// A blank path still adds an entry holding only the host, so sArrImg keeps
						// one entry per element of the JSON array.
						arrayImg.add(
								j,
								(CommonUtil.strIsNull(imgStr)) ? "http://www.tradearea.example"
										: "http://www.tradearea.example" + imgStr);
					}
				}
				item.sArrImg = arrayImg;/** 图片地址 **/
				item.sTime = CommonUtil.getJsonString("time", itemJson);

				mList.add(item);
			}

			// The total page count rides in arg1, so the caller can stop paging once mPage reaches
			// it.
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);/** 总页数 **/
			msg.what = 1;
			msg.obj = mList;

		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, hideKeys(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	private void getNumber() {
		String url = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=";
		url += "api_business_coupon/total_comment";

		if (mCid > 0) {
			url = url + "&cid=" + mCid;
		}

		Message msg = new Message();

		try {
			CommonUtil.systemOutLog(LogType.sys, mTag, hideKeys(url));
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			}

			JSONObject listobj = obj.getJSONObject("list");
			CommentObject item = new CommentObject();
			// sId is the coupon id that was requested, not a value from the server, so it is 0
			// when mCid was not set.
			item.sId = mCid;
			item.sNumGood = CommonUtil.getJsonInt("good", listobj);
			item.sNumMedium = CommonUtil.getJsonInt("medium", listobj);
			item.sNumPoor = CommonUtil.getJsonInt("poor", listobj);
			item.sNumCount = CommonUtil.getJsonInt("count", listobj);

			msg.what = 1;
			msg.obj = item;

		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, hideKeys(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);

	}

	/** 订单评论回复 **/
	private void commentReply() {
		FormFile fromFile = null;
		mParaMap.clear();
		mParaMap.put("appkey", "YOUR_APP_KEY");
		mParaMap.put("secret", "YOUR_APP_SECRET");
		// mCid is sent as "id" and names the item being answered, not a coupon filter as in the
		// GET requests.
		mParaMap.put("h", "api_business_coupon/re_complain");
		mParaMap.put("id", Common.objectToString(mCid));
		mParaMap.put("loginkey", mLoginkey);
		mParaMap.put("answer", mContent);
		
		Message msg = new Message();
		try {
			// Posts a null FormFile, so only the text fields in mParaMap accompany the request.
			String content = HttpUrl.FormPostFile(UrlStr, mParaMap, fromFile);
			JSONObject obj = new JSONObject(content);

			if (checkError(obj)) {
				return;
			}

			JSONObject jsonObj = obj.getJSONObject("list");
			String jsonStr = CommonUtil.getJsonString("id", jsonObj);
			// A missing or "false" id is reported the same way as an exception: what 82 with
			// "回复失败".
			if (null == jsonStr || jsonStr.equals("false")) {
				msg.what = 82;
				msg.obj = "回复失败";
				myHandler.sendMessage(msg);
				return;
			}
			// Success carries no obj; the caller learns only that the reply was accepted.
			msg.what = 1;
		} catch (Exception e) {
			msg.what = 82;
			msg.obj = "回复失败";
			CommonUtil.systemOutLog(LogType.w,mTag, "回复失败");
		}
		myHandler.sendMessage(msg);
	}

	/** 日志中隐藏密钥和登录key **/
	private static String hideKeys(String url) {
		// Masks the values of secret and loginkey up to the next '&' before logging; the reply
		// path does not use it and logs only a fixed text.
		return url.replaceAll("(secret|loginkey)=[^&]*", "$1=***");
	}

}
