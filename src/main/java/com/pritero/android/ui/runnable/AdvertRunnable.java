/*
 * Fetches one page of adverts from the advert list endpoint and posts the result through
 * myHandler. Optional city, position and type filters are appended only when set, while page and
 * pagesize are always sent. Success gives what 1, the AdvertObject list in obj and the page count
 * in arg1; any exception gives what 0 with a timeout string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.AdvertObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertRunnable extends BaseRunnable implements Runnable {
	
	private static final String mTag = "AdvertRunnable"; 
	
	public String mCity;								//城市
	public String mPosi;								//归属页面
	public String mType;								//类型
	public int mPage;
	public int mPageSize;
	
	/**
	 * Emptied only in the constructor; each run appends to this list and sends this same object in
	 * the message.
	 */
	private List<AdvertObject> mList = new ArrayList<AdvertObject>();
	
	
	public AdvertRunnable(IRefreshUIContainer iRefreshUIContainer){
		mIRefreshUIContainer = iRefreshUIContainer;
		mList.clear();
	}
	
	@Override
	public void run() {
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_advert/list";
		if (mCity != null) {
			// Only the city is URL-encoded; posi and type are appended as given.
			url += "&city=" + URLEncoder.encode(mCity);
		}
		if (mPosi != null) {
			url += "&posi=" + mPosi;
		}
		if (mType != null) {
			url += "&type=" + mType;
		}
		url += "&page=" + mPage + "&pagesize=" + mPageSize;
		Message msg = new Message();
		try {	
			CommonUtil.systemOutLog(CommonUtil.LogType.sys,mTag,url);
			String content = HttpUrl.Accept(url,url,mRequestTime,null);
			JSONObject obj = new JSONObject(content);
			if(checkError(obj)){
				// When checkError reports a server error, run ends before the message below is
				// sent.
				return ;
			}
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			
			for(int i=0;i<c;i++){
				JSONObject itemJson = listary.optJSONObject(i);
				AdvertObject item = new AdvertObject();
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sName = CommonUtil.getJsonString("title", itemJson);
				// The returned img value gets the host prefixed.
				item.sImg = "http://www.api-host.example" + CommonUtil.getJsonString("img", itemJson);
				item.sUrl = CommonUtil.getJsonString("url", itemJson);
				
				mList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w,mTag,url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
}
