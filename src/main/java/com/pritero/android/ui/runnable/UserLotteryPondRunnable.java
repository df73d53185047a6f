/*
 * Fetches one page of the user's prize list on a worker thread and reports it to the UI through
 * the handler inherited from BaseRunnable. Callers set the public query fields and then run the
 * instance. getList builds the query string and parses each entry of the "list" array into a
 * LotteryObject. It then posts a message with what 1, the list and the page count, or with what 0
 * and an error string resource id if the request or the parsing throws.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.LotteryObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLotteryPondRunnable extends BaseRunnable implements Runnable {
	public String mLoginKey;
	public String mId;
	public String mOperation;
	public String mCoord_x = null;
	public String mCoord_y = null;
	public int mPage;
	public int mPageSize;
	public double mDistance = 40;
	public String mKey = "";
	public String mState = null;
	private String mCity;
	
	private static final String mTag = "UserLotteryPondRunnable";

	private List<LotteryObject> mList = new ArrayList<LotteryObject>();
	
	public UserLotteryPondRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
		mList.clear();
	}
	
	@Override
	public void run() {
		getList();
	}

	private void getList() {
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/prize_list";
		// Both coordinates are written into the query together whenever either one is set.
		if(mCoord_x != null || mCoord_y != null ) {
			url = url + "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
		}
		if (!CommonUtil.isNull(mLoginKey) ) {
			url = url + "&loginkey=" + mLoginKey;
		}
		if (!CommonUtil.isNull(mState) ) {
			url = url + "&state=" + mState;
		}
		url = url + "&page=" + mPage + "&pagesize=" + mPageSize;
		Message msg = new Message();
		// The list is cleared before each request, and msg.obj below points to this same field, so
		// the UI receives a list instance that the next run of this object will empty and refill.
		mList.clear();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			
			if(checkError(obj)) {
				return;
			}
			
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i=0; i<c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				LotteryObject item = new LotteryObject();
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sPid = CommonUtil.getJsonString("pid", itemJson);
				// The server returns an image path, which becomes an absolute address once the API
				// host is put in front of it.
				item.sImage = "http://www.api-host.example" + CommonUtil.getJsonString("img", itemJson);
				item.sTitle = CommonUtil.getJsonString("title", itemJson);
				item.sAddress = CommonUtil.getJsonString("address", itemJson);
				item.sDistance = CommonUtil.getJsonString("distance", itemJson);
				item.sPrice = CommonUtil.getJsonString("price", itemJson);
				item.sNowTimes = CommonUtil.getJsonString("now_time", itemJson);
				item.sEndTime = CommonUtil.getJsonString("end_time", itemJson);
				item.sDealTime = CommonUtil.getJsonString("deal_time", itemJson);
				item.sTime = CommonUtil.getJsonString("time", itemJson);
				item.sJoinNum = CommonUtil.getJsonString("join_num", itemJson);
				item.sLeftNum = CommonUtil.getJsonString("left_num", itemJson);
				// The state is not read from the entry: every item is tagged with the state filter
				// this request was sent with.
				item.sState = mState;
				
				mList.add(item);
			}

			
	        // getInt throws when page_count is missing or not numeric, so the catch reports the
	        // generic request error even though the list was already parsed.
	        msg.arg1 = obj.getInt("page_count");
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
