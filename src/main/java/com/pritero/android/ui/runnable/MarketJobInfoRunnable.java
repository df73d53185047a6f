/*
 * Requests job postings for the company whose id is in mUid and maps each entry to a
 * MarketJobInfoObject with id, title, contact name, phone, content and end time. The list is sent
 * through myHandler with what 1. On any exception the message has what 0 and no obj at all.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.data.object.MarketJobInfoObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketJobInfoRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "MarketJobInfoRunnable";

	private List<MarketJobInfoObject> mMarketJobInfoObject;
	public String mUid;

	public MarketJobInfoRunnable(IRefreshUIContainer contain) {
		this.mIRefreshUIContainer = contain;
		// The list is created once and handed to the receiver as msg.obj on every successful run.
		mMarketJobInfoObject = new ArrayList<MarketJobInfoObject>();
	}

	public void run() {
		String url = "http://www.market.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_company/job_by_id&id=" + mUid;
		Message msg = new Message();
		// Cleared at the start of each run so that results from an earlier run do not carry over.
		mMarketJobInfoObject.clear();

		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			}
			JSONArray listary = obj.getJSONArray("list");

			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				MarketJobInfoObject item = new MarketJobInfoObject();
				// 生成列表
				item.sUid = CommonUtil.getJsonString("id", itemJson);
				item.sTitle = CommonUtil.getJsonString("title", itemJson);
				item.sLinkMan = CommonUtil.getJsonString("linker", itemJson);
				item.sLinkPhone = CommonUtil.getJsonString("phone", itemJson);
				item.sJobInfo = CommonUtil.getJsonString("content", itemJson);
				item.sEndTime = CommonUtil.getJsonString("end_time", itemJson);
				mMarketJobInfoObject.add(item);
			}

			msg.obj = mMarketJobInfoObject;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
		}
		myHandler.sendMessage(msg);
	}
}
