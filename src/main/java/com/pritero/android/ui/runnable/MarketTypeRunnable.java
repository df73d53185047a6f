/*
 * Fetches the full list of business categories with no parameters and maps each entry to a
 * MarketTypeObject holding id, name and sort, all as strings. run always calls dataList, whatever
 * mOperation holds. The result goes out through myHandler as what 1 with the list, or as what 0
 * with a string resource id on any exception.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketTypeObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketTypeRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "MarketTypeRunnable";

	public String mOperation = "";

	public MarketTypeRunnable(IRefreshUIContainer contain) {
		this.mIRefreshUIContainer = contain;
	}

	public void run() {
		this.dataList();
	}

	/**
	 * 获取商家分类列表
	 * 
	 */
	private void dataList() {
		String url = "http://www.market.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_trade_detail_cat/list";

		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys,mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				// When checkError reports an error the method returns and sends no message from
				// here.
				return;
			}
			// 取列表
			JSONArray listary = obj.getJSONArray("list");
			// A new list is built on every run, so a list already handed to the receiver is never
			// changed afterwards.
			List<MarketTypeObject> items = new ArrayList<MarketTypeObject>();
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				MarketTypeObject item = new MarketTypeObject();
				// 生成列表
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sName = CommonUtil.getJsonString("name", itemJson);
				item.sSort = CommonUtil.getJsonString("sort", itemJson);

				items.add(item);
			}

			msg.obj = items;
			msg.what = 1;

		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
