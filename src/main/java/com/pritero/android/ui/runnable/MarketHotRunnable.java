/*
 * Loads one page of hot spread entries for a city and category, first from BaseActivity.mACache
 * and otherwise from the network, and caches a fresh reply for 24 hours. The caller sets mCity,
 * mCid, mPage and mPageSize before run. Each entry becomes a MarketHotObject, and the message
 * carries the list, the page count in arg1 and what 1. An empty page gives what 999, and any
 * exception gives what 0 with a string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketHotObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketHotRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "MarketHotRunnable";

	private List<MarketHotObject> mMarketHotObjects;
	public String mCity;
	public int mPage;
	public int mPageSize;
	public String mCid;

	public MarketHotRunnable(IRefreshUIContainer contain) {
		this.mIRefreshUIContainer = contain;
		mMarketHotObjects = new ArrayList<MarketHotObject>();
	}

	public void run() {
		String url = "http://www.market.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_trade/hot_spread&city=%s&page=%s&pagesize=%s&cid=%s";
		Message msg = new Message();
		// The list is reused across runs, so it is cleared before each fetch.
		mMarketHotObjects.clear();

		try {
			url = String.format(url, URLEncoder.encode(this.mCity.toString(), "utf-8"), mPage, mPageSize, mCid);

			// 先从缓存取值
			String s = BaseActivity.mACache.getAsString("api_trade/hot_spread" + mCity + mCid + "_" + mPage + "_" + mPageSize);
			String content = "";
			if (CommonUtil.strIsNull(s)) {
				CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
				content = HttpUrl.Accept(url, url, mRequestTime, null);
			} else {
				content = s;
			}
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			}

			// 取列表
			if (obj.getString("list").equals("false")) {
				msg.what = 999;
				myHandler.sendMessage(msg);
				return;
			}
			// Caching happens after both the error check and the empty check, so only a usable
			// network reply is stored.
			if (CommonUtil.strIsNull(s)) {
				BaseActivity.mACache.put("api_trade/hot_spread" + mCity + mCid + "_" + mPage + "_" + mPageSize, content,86400);
			}
			JSONArray listary = obj.getJSONArray("list");

			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				MarketHotObject item = new MarketHotObject();
				// 生成列表
				item.sTitle = CommonUtil.getJsonString("name", itemJson);
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sLinkMan = CommonUtil.getJsonString("linkman", itemJson);
				item.sLinkPhone = CommonUtil.getJsonString("linkphone", itemJson);
				mMarketHotObjects.add(item);
			}
			// 取分页
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);

			msg.obj = mMarketHotObjects;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
