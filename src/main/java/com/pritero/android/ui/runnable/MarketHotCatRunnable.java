/*
 * Fetches the trade category list for sCity and keeps the raw response in BaseActivity.mACache for
 * 24 hours, so later runs for the same city skip the network. Each entry becomes a
 * MarketHotCatObject with title, id, full icon url and comment. The result goes out through
 * myHandler as what 1 with the list, or as what 0 with a string resource id on any exception.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketHotCatObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketHotCatRunnable extends BaseRunnable implements Runnable {
	
	private static final String mTag = "MarketHotCatRunnable";
	public String sCity;
	
	private List<MarketHotCatObject> mList=new ArrayList<MarketHotCatObject>();
	
	
	public MarketHotCatRunnable(IRefreshUIContainer contain){
		this.mIRefreshUIContainer=contain;
		// The list is cleared only here; run adds to it without clearing, so the same instance is
		// not reset between runs.
		this.mList.clear();
	}
	
	public void run(){
		
		String url="http://www.market.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_trade/cat_list&city=%s";

		Message msg=new Message();

		try {
			url=String.format(url, URLEncoder.encode(this.sCity.toString(), "UTF-8"));
			
			//任何情况都先从缓存取值
			String s=BaseActivity.mACache.getAsString("api_trade/cat_list" + this.sCity);
			String content = "";
			if (CommonUtil.strIsNull(s)) {
				CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
				content = HttpUrl.Accept(url, url, mRequestTime, null);
			}else{
				content=s;
			}
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			}
			//从网络获取的数据存入缓存
			if (CommonUtil.strIsNull(s)) {
				BaseActivity.mACache.put("api_trade/cat_list" + this.sCity,content,86400);				//缓存24小时
			}
			//取列表
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				MarketHotCatObject item=new MarketHotCatObject();
				//生成列表
				item.sTitle = CommonUtil.getJsonString("title",itemJson);
				item.sId = CommonUtil.getJsonString("id",itemJson);
				// The icon field is a path, and it becomes a full url by prefixing the fixed host.
				item.sImg = "http://www.market.example" + CommonUtil.getJsonString("icon",itemJson);
				item.sDiscript = CommonUtil.getJsonString("comment",itemJson);
				
				mList.add(item);
			}
			msg.obj=mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what=0;
			msg.obj=R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
}
