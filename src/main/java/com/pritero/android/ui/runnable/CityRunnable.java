/*
 * Runs two requests in order on one thread. First, correspondLocation maps the GPS city name to a
 * city through the server and saves it as gpsCity in the shared config. Then dataList loads the
 * full city list and posts it through myHandler. The list reply is kept in BaseActivity.mACache
 * under getCity, so later runs read the cache instead of the network until it expires.
 * correspondLocation sends no message, so callers see only the dataList result.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.CityObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityRunnable extends BaseRunnable implements Runnable {
	
	private static final String mTag = "CityRunnable"; 
	
	public String mLocationCity = null;							//GPS获取到的城市名称
	
	private List<CityObject> mList = new ArrayList<CityObject>();
	
	
	public CityRunnable(IRefreshUIContainer iRefreshUIContainer){
		mIRefreshUIContainer = iRefreshUIContainer;
	}
	
	@Override
	public void run() {
		this.correspondLocation();
		this.dataList();
	}

	/**
	 * 
	 * @Title: correspondLocation 
	 * @Description: 对应位置
	 * @param 
	 * @return void
	 * @throws
	 */
	private void correspondLocation(){
		// Without a GPS city there is no lookup; run still loads the list.
		if (mLocationCity == null) {
			return ;
		}
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api/city_get_main&city_pos=%s";
		url = String.format(url, URLEncoder.encode(mLocationCity));
		try {	
			CommonUtil.systemOutLog(CommonUtil.LogType.sys,mTag,url);
			String content = HttpUrl.Accept(url,url,mRequestTime,null);
			JSONObject obj = new JSONObject(content);
			// Only a reply without a code field, or with a null one, counts as success; any
			// failure is just logged and gpsCity keeps its old value.
			if (obj.isNull("code") == true) {
				JSONObject listobj = obj.getJSONObject("list");
				ApplicationUtil.getManageData().mConfigObject.gpsCity = CommonUtil.getJsonString("city_name", listobj);
				ApplicationUtil.getManageData().mConfigObject.save();
			}
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w,mTag,url);
		}
	}
	
	/**
	 * 
	 * @Title: dataList 
	 * @Description: 读取城市列表
	 * @param 
	 * @return void
	 * @throws
	 */
	private void dataList(){
		String url = "http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api/city";
		Message msg = new Message();
		mList.clear();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys,mTag,url);
			String content = "";
			String s = BaseActivity.mACache.getAsString("getCity");  
			// An empty or missing cache entry triggers the request; otherwise the cached text is
			// parsed as if it came from the network.
			if (CommonUtil.strIsNull(s)) {
				content = HttpUrl.Accept(url,url,mRequestTime,null);
			} else {
				content = s;
			}
			JSONObject obj = new JSONObject(content);
			if(checkError(obj)){
				return ;
			}
			// Only a network reply that passed checkError is cached, with 86400 as the save time,
			// so error replies are never stored.
			if (CommonUtil.strIsNull(s)) {
				BaseActivity.mACache.put("getCity", content, 86400);
			}
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			
			for(int i=0;i<c;i++){
				JSONObject itemJson = listary.optJSONObject(i);
				CityObject item = new CityObject();
				item.sCode = CommonUtil.getJsonString("code", itemJson);
				item.sName = CommonUtil.getJsonString("name", itemJson);
				// Letters are upper-cased, e.g. b becomes B.
				item.sLetter =  CommonUtil.getJsonString("letter", itemJson).toUpperCase();
				
				mList.add(item);
			}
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
