/*
 * Requests a paged list of phone-directory entries near a position or within a city, and posts the
 * parsed PhoneObject list to myHandler. The query is assembled by concatenation before the try,
 * then fetched, checked with checkError and read entry by entry. On success what is 1, obj is the
 * list and arg1 is the page count; on any exception what is 0 with a string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.PhoneObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneRunnable extends BaseRunnable implements Runnable{
	private static final String mTag = "PhoneRunnable";
	
	public String mCoord_x= null;// 坐标x
	public String mCoord_y= null;// 坐标y
	/**
	 * Concatenated as a double, the default 40 appears in the query as distance=40.0.
	 */
	public double mDistance = 40;		// 距离
	public String mCity; 	// 城市
	public String mPid; 	// 栏目
	public int mPage; 		// 页码
	public int mPageSize;	// 每页条数
	
	private List<PhoneObject> mList = new ArrayList<PhoneObject>();
	
	public PhoneRunnable(IRefreshUIContainer ref) {
		this.mIRefreshUIContainer = ref;
		mList.clear();
	}
	
	public void run() {
		String str = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_call/list&distance="+mDistance;
		// Both coordinates are appended whenever either one is set, so the two are expected to be
		// assigned together.
		if (mCoord_x != null || mCoord_y != null) str += "&coord_x="+mCoord_x+"&coord_y="+mCoord_y;
		// The one-argument encode uses the platform default charset, unlike the UTF-8 call in the
		// category runnables.
		if (mCity != null) str += "&city="+URLEncoder.encode(mCity);
		str += "&pid="+mPid+"&page="+mPage+"&pagesize="+mPageSize;
		Message msg = new Message();
		mList.clear();

		try {
			CommonUtil.systemOutLog(LogType.sys, mTag, str);

			String sjson = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(sjson);
			
			if (checkError(obj)) return;
			
			JSONArray listary=obj.getJSONArray("list");
			int c=listary.length();
			for(int i=0;i<c;i++){
				JSONObject aary=listary.optJSONObject(i);
				PhoneObject opp = new PhoneObject();
				opp.pTitle = CommonUtil.getJsonString("title", aary);
				// An empty or missing address leaves pAddress at whatever PhoneObject initialises
				// it to.
				if (CommonUtil.getJsonString("address", aary) != null && CommonUtil.getJsonString("address", aary).length() != 0)
					opp.pAddress = CommonUtil.getJsonString("address", aary);
				
				opp.pDistance = CommonUtil.getJsonString("distance", aary);
				opp.pPhone = CommonUtil.getJsonString("phone", aary);
				opp.pArea = CommonUtil.getJsonString("area", aary);
				opp.pC_title = CommonUtil.getJsonString("c_title", aary);
				opp.pCoord_x = CommonUtil.getJsonString("coord_x", aary);
				opp.pCoord_y = CommonUtil.getJsonString("coord_y", aary);
				opp.pImg = "http://www.service.example"+CommonUtil.getJsonString("img", aary);

				mList.add(opp);
			}
			
			// getJsonInt is used here rather than getInt, so a missing page_count does not by
			// itself throw and turn the result into a failure.
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = mList;
			msg.what = 1;
			
		} catch (Exception ex) {
			CommonUtil.systemOutLog(LogType.w, mTag, str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
