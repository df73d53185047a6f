/*
 * Loads one of three filter lists (categories, districts or sort orders) for the screen chosen by
 * mCaseType and posts it to the UI. run passes mChoiceType to getCatList, which picks a URL from
 * the pair of mCaseType and mChoiceType. Before going to the network, it looks for a cached
 * response under a key built from those two values plus mCity and mTradeId. The parsed items go
 * into one of three member lists, and that same list instance is sent through myHandler with what
 * 1; on any exception, what is 0 and obj holds an error string resource.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSelectCatRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "GetSelectCatRunnable";

	public int mCaseType = 1; // 根据这个判断返回的是公众失物（1）、优惠券列表（2）还是商圈（3）

	public int mChoiceType; // 1.分类 2.区域 3.排序

	public String mCity; // 城市

	public String mTradeId; // 商圈ID

	/**
	 * Each list is reused across runs and cleared before the request. A list handed to the UI
	 * earlier is therefore emptied and refilled by the next run with the same choice type.
	 */
	private List<GongZhongCatObject> mListType = new ArrayList<GongZhongCatObject>();
	private List<GongZhongCatObject> mListDis = new ArrayList<GongZhongCatObject>();
	private List<GongZhongCatObject> mListSort = new ArrayList<GongZhongCatObject>();

	public GetSelectCatRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		getCatList(mChoiceType);
	}

	/**
	 * 获取种类
	 * 
	 * @param type
	 *            1.分类 2.区域 3.排序
	 */
	private void getCatList(int type) {
		String action = "";
		// The outer switch chooses the endpoint group by mCaseType and the inner one by type; an
		// unmatched value leaves action empty, but the cache lookup below still runs.
		switch (mCaseType) {
		case 1: // 分公众失物
			switch (type) {
			case 1:
				mListType.clear();
				action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_zone/type_list";
				break;
			case 2:
				mListDis.clear();
				action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_zone/dis_list";
				break;
			case 3:
				mListSort.clear();
				action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_zone/sort_list";
				break;
			}
			break;
		case 2: // 优惠券列表
			switch (type) {
			case 1:
				mListType.clear();
				action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_coupon/type_list";
				break;
			case 2:
				mListDis.clear();
				action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_coupon/area_list";
				if (!CommonUtil.strIsNull(mCity)) {
					try {
						action += "&cityname=" + URLEncoder.encode(mCity, "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
				break;
			case 3:
				mListSort.clear();
				action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_coupon/sort_list";
				break;
			}
			break;
		case 3: // 商圈列表
			switch (type) {
			case 1:
				mListType.clear();
				action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_public/public_list";
				if (!CommonUtil.strIsNull(mTradeId)) {
					action += "&tradeid=" + mTradeId;
				}
				break;
			case 2:
				mListDis.clear();
				action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_zone/dis_list";
				if (!CommonUtil.strIsNull(mCity)) {
					try {
						action += "&cityname=" + URLEncoder.encode(mCity, "utf-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
				break;
			case 3:
				mListSort.clear();
				action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_zone/sort_list";
				break;
			}
			break;
		}

		Message msg = new Message();

		try {
			// Null or empty mCity and mTradeId are turned into "" so the cache key is stable. For
			// example, mCaseType 2, type 2 and no city or trade id give the key "2_2__". The city
			// is part of the key even for endpoints that do not send it.
			mCity = CommonUtil.strIsNull(mCity) ? "" : mCity;
			mTradeId = CommonUtil.strIsNull(mTradeId) ? "" : mTradeId;
			// 先读缓存，没有缓存才请求网络
			String conStr = BaseActivity.mACache.getAsString(mCaseType + "_" + type + "_" + mCity + "_" + mTradeId);
			String content ;
			if(CommonUtil.strIsNull(conStr)){
				CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, action);
				content = HttpUrl.Accept(action, action, mRequestTime, null);
			}else{
				content = conStr;
			}
			
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;
			   // The response is cached only when it came from the network and passed checkError,
			   // with a lifetime of 24*60*60 = 86400. A cached copy is never rewritten here, so
			   // reading it does not extend its expiry.
			   if(CommonUtil.strIsNull(conStr)){
				   BaseActivity.mACache.put(mCaseType + "_" + type + "_" + mCity + "_" + mTradeId, content, 24*60*60);
			   }
			JSONArray listary = obj.getJSONArray("list");
			// Each type fills a different field: categories use the integer sId, while districts
			// and sorts keep the id as the string sField.
			switch (type) {
			case 1:
				// 获取数组长度
				int c = listary.length();
				for (int i = 0; i < c; i++) {
					JSONObject itemJson = listary.optJSONObject(i);

					GongZhongCatObject item1 = new GongZhongCatObject();
					item1.sId = CommonUtil.getJsonInt("id", itemJson);
					item1.sName = CommonUtil.getJsonString("name", itemJson);
					mListType.add(item1);
				}
				msg.obj = mListType;
				break;
			case 2:
				int c1 = listary.length();
				for (int i = 0; i < c1; i++) {
					JSONObject itemJson1 = listary.optJSONObject(i);
					GongZhongCatObject item2 = new GongZhongCatObject();
					// An empty district id is replaced by "0", so every district entry carries a
					// non-empty sField.
					item2.sField = CommonUtil.strIsNull(CommonUtil.getJsonString("id", itemJson1)) ? "0" : CommonUtil.getJsonString("id", itemJson1);
					item2.sName = CommonUtil.getJsonString("name", itemJson1);
					mListDis.add(item2);
				}
				msg.obj = mListDis;
				break;
			case 3:
				int c2 = listary.length();
				for (int i = 0; i < c2; i++) {
					JSONObject itemJson2 = listary.optJSONObject(i);
					GongZhongCatObject item3 = new GongZhongCatObject();
					item3.sName = CommonUtil.getJsonString("name", itemJson2);
					item3.sField = CommonUtil.getJsonString("id", itemJson2);
					mListSort.add(item3);
				}
				msg.obj = mListSort;
				break;
			}
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, action);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

}
