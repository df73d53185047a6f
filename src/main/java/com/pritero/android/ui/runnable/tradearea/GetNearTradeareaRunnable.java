/*
 * Fetches the single nearby trade area for a city and coordinates and posts it to the UI as a
 * message. A caller sets mCaseType, mCity, mCoord_X and mCoord_Y, then runs it. run dispatches on
 * mCaseType, and getNearTradearea builds the query, calls HttpUrl.Accept and parses the JSON into
 * a TradeareaObject. The result goes through myHandler with what 1; on any exception it sends what
 * 0 with an error string resource instead.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.TradeareaObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;

import org.json.JSONObject;

public class GetNearTradeareaRunnable extends BaseRunnable implements Runnable {
	private final static String mTag = "TradeareaRunnable";

	public int mCaseType;// 根据什么作判断 1.获取我附近的热门商圈

	public String mCity;
	public String mCoord_X;
	public String mCoord_Y;

	public GetNearTradeareaRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		// Only case 1 does any work; any other mCaseType returns without sending a message, so the
		// handler hears nothing.
		switch (mCaseType) {
		case 1:// 获取我附近的热门商圈
			getNearTradearea();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取我附近的热门商圈
	 * 
	 */
	private void getNearTradearea() {
		String action;
		action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_zone/near_zone";
		// Each parameter is appended only when non-empty; the city is URL-encoded, while the
		// coordinates are sent as given.
		if (!CommonUtil.strIsNull(mCity)) {
			action += "&city=" + URLEncoder.encode(mCity);
		}
		if (!CommonUtil.strIsNull(mCoord_X)) {
			action += "&coord_x=" + mCoord_X;
		}
		if (!CommonUtil.strIsNull(mCoord_Y)) {
			action += "&coord_y=" + mCoord_Y;
		}

		Message msg = new Message();

		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, action);
			String content = HttpUrl.Accept(action, action, mRequestTime, null);
			JSONObject obj = new JSONObject(content);

			// When checkError reports a problem the method returns early, and no message is sent
			// from here.
			if (checkError(obj))
				return;

			// The "list" key is read as one object, not an array; if it is missing, getJSONObject
			// throws and the catch sends the error message.
			JSONObject itemJson = obj.getJSONObject("list");
			TradeareaObject item = new TradeareaObject();

			item.sId = CommonUtil.getJsonInt("id", itemJson);
			item.sTitle = CommonUtil.getJsonString("name", itemJson);
			item.sDescript = CommonUtil.getJsonString("info", itemJson);
			item.sCity = CommonUtil.getJsonString("city", itemJson);
			item.sCityId = CommonUtil.getJsonString("city_id", itemJson);
			item.sCoordX = CommonUtil.getJsonString("coord_x", itemJson);
			item.sCoordY = CommonUtil.getJsonString("coord_y", itemJson);
			// The img value always gets the host prepended, so it is expected to be a path such as
			// "/a.png".
			item.sImg = "http://www.app-host.example"
					+ CommonUtil.getJsonString("img",
							itemJson);
			item.sDistance = CommonUtil.getJsonString("distance", itemJson);
			item.sRange = CommonUtil.getJsonString("range", itemJson);
			msg.obj = item;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, action);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
