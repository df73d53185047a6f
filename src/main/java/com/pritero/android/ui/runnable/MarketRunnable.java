/*
 * Serves two requests chosen by mOperation: "list" pages through nearby businesses using the
 * filter fields, and "one" loads the details of the business in mId. Both post a single message
 * through myHandler, what 1 with the data or what 0 with a string resource id, and for "list" the
 * page count goes in arg1. Callers set the public fields before run, and the mList instance is
 * reused between runs.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketRunnable extends BaseRunnable implements Runnable {
	public String mCoord_x = null;
	public String mCoord_y = null;
	/**
	 * Always sent as the distance parameter; the double is written in Java's text form, so the
	 * default becomes "40.0".
	 */
	public double mDistance = 40;
	/**
	 * The defaults ask for the first page of 20 items unless the caller changes them.
	 */
	public int mPage = 1;
	public int mPageSize = 20;
	public String mCity = null;
	public String mSpreadId = null;
	public String mTid = null;
	public String mCatid = null;
	public String mKey = null;
	/**
	 * Defaults to "list"; any value other than "list" or "one" makes run do nothing and send no
	 * message.
	 */
	public String mOperation = "list";

	public String mId;

	private static final String mTag = "MarketRunnable";

	public MarketRunnable(IRefreshUIContainer contain) {
		this.mIRefreshUIContainer = contain;
	}

	/**
	 * Shared across runs and cleared at the start of every run, including "one" runs that do not
	 * use it.
	 */
	ArrayList<MarketObject> mList = new ArrayList<MarketObject>();

	/**
	 * Replaced with a new object on each successful getOne, and that object is sent as msg.obj.
	 */
	private MarketObject mMarketObj;

	public void run() {

		mList.clear();
		if (mOperation.equals("list")) {
			this.getList();
		}
		if (mOperation.equals("one")) {
			this.getOne();
		}
	}

	/**
	 * 获取单个商家信息
	 * 
	 */
	private void getOne() {
		// mId is appended as it is, without encoding.
		String url = "http://www.market.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_company/info_by_id&id=" + mId;
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			}
			JSONObject listobj = obj.getJSONObject("list");
			mMarketObj = new MarketObject();
			mMarketObj.sId = CommonUtil.getJsonString("id", listobj);
			// img holds a path, which becomes a full url by prefixing the fixed host.
			mMarketObj.sLogo = "http://www.market.example" + CommonUtil.getJsonString("img", listobj);
			mMarketObj.sTitle = CommonUtil.getJsonString("name", listobj);
			mMarketObj.sAddress = CommonUtil.getJsonString("address", listobj);
			mMarketObj.sMobile = CommonUtil.getJsonString("phone", listobj);
			mMarketObj.sUrl = CommonUtil.getJsonString("url", listobj);
			mMarketObj.sProduct = CommonUtil.getJsonString("descript", listobj);
			mMarketObj.sDown = CommonUtil.getJsonString("down", listobj);
			mMarketObj.sLongitude = CommonUtil.getJsonString("coord_x", listobj);
			mMarketObj.sLatitude = CommonUtil.getJsonString("coord_y", listobj);
			mMarketObj.sInfo = CommonUtil.getJsonString("info", listobj);
			// star, is_webview, is_wifi and is_vip are read as ints, while the other fields stay
			// strings.
			mMarketObj.sStars = CommonUtil.getJsonInt("star", listobj);
			mMarketObj.sPv = CommonUtil.getJsonString("pv", listobj);
			mMarketObj.sChengNuoShu = CommonUtil.getJsonString("qual_img", listobj);
			mMarketObj.sHaveUrl = CommonUtil.getJsonInt("is_webview", listobj);
			mMarketObj.sHaveUrlStr = CommonUtil.getJsonString("is_webview_str", listobj);
			mMarketObj.sHaveWifi = CommonUtil.getJsonInt("is_wifi", listobj);
			mMarketObj.sIsVip = CommonUtil.getJsonInt("is_vip", listobj);

			msg.obj = mMarketObj;
			msg.what = 1;

		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * 获取附近商家列表
	 * 
	 */
	private void getList() {
		// With the defaults and no filters set, the url ends in
		// "&distance=40.0&page=1&pagesize=20".
		String url = "http://www.market.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business/near&distance=" + mDistance;
		// If either coordinate is set, both parameters are written together.
		if (mCoord_x != null || mCoord_y != null) {
			url += "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
		}
		if (mSpreadId != null) {
			url += "&spreadid=" + mSpreadId;
		}
		if (mTid != null) {
			url += "&tid=" + mTid;
		}
		if (mCity != null) {
			// Only city and keyword are URL-encoded; the id filters are appended as they are.
			url += "&city=" + URLEncoder.encode(mCity);
		}
		if (mCatid != null) {
			url += "&catid=" + mCatid;
		}
		if (mKey != null) {
			url += "&kws=" + URLEncoder.encode(mKey);
		}
		url += "&page=" + mPage + "&pagesize=" + mPageSize;

		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			}
			// 取列表
			JSONArray listary = obj.getJSONArray("list");

			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				// Parsing each entry is left to the MarketObject constructor.
				MarketObject item = new MarketObject(itemJson);
				// 生成列表
				mList.add(item);
			}
			// 取分页
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);

			msg.what = 1;
			msg.obj = mList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);

			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
