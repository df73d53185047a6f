/*
 * Looks up the trade list for one city and keyword, turns each JSON entry into a MarketCatObject
 * holding title and id, and posts the list through myHandler with what 1. Any failure, from
 * encoding through parsing, ends in a what 0 message carrying a string resource id. sCity and sKws
 * must be set before run.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketCatObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketCatRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "MarketCatRunnable";

	public String sKws;
	public String sCity;
	/**
	 * The same list instance is reused on every run and is handed to the receiver as msg.obj.
	 */
	private List<MarketCatObject> mList = new ArrayList<MarketCatObject>();

	public MarketCatRunnable(IRefreshUIContainer contain) {
		this.mIRefreshUIContainer = contain;
	}

	public void run() {

		String url = "http://www.market.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_trade/list&city=%s&kws=%s";

		Message msg = new Message();
		// The list is cleared before the request so that a repeated run does not add to the
		// previous results.
		mList.clear();

		try {

			// Both values are UTF-8 encoded into the two %s slots in order, city first and then
			// kws; a null field throws here inside the try, so it ends in the what 0 path.
			url = String.format(url, URLEncoder.encode(this.sCity.toString(), "UTF-8"), URLEncoder.encode(this.sKws.toString(), "UTF-8")
					);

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
				MarketCatObject item = new MarketCatObject();
				// 生成列表
				item.sTitle = CommonUtil.getJsonString("title", itemJson);
				item.sId = CommonUtil.getJsonString("id", itemJson);
				mList.add(item);

			}
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
