/*
 * Fetches a category or trade-area list and posts it to the UI. A caller sets mCaseType and the
 * request fields, then runs it. run maps mCaseType 1, 2 or 3 to getCatList with the same number,
 * which builds the URL and calls HttpUrl.Accept. Each entry of "list" becomes a GongZhongCatObject
 * in the shared mList, which is sent through myHandler. Unlike GetSelectCatRunnable, nothing is
 * cached, so every run goes to the network.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.GongZhongCatObject;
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

public class GongZhongCatRunnable extends BaseRunnable implements Runnable {

	private String mTag = "GongZhongCatRunnable";

	public int mCaseType; // 根据这个判断返回的是公众分类（1）、优惠券分类（2）、商圈（3）

	public String mCity; // 城市

	public String mRange; // 范围
	
	public int mNum; // 获取条数

	public String mTradearea_coordX; // 商圈坐标X

	public String mTradearea_coordY; // 商圈坐标Y

	public int mTradeareaId; // 商圈id

	public int mPage = 0;
	public int mPagesize = 0;
	private List<GongZhongCatObject> mList = new ArrayList<GongZhongCatObject>();

	public GongZhongCatRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		// Any mCaseType outside 1 to 3 does nothing, and no message is sent.
		switch (mCaseType) {
		case 1:// 首页公众列表
			getCatList(1);
			break;
		case 2:// 首页优惠列表
			getCatList(2);
			break;
		case 3:// 商圈列表
			getCatList(3);
			break;
		}
	}

	/**
	 * 获得种类
	 * 
	 * @param type
	 *            1.公众分类 2.优惠券分类 3.商圈
	 */
	private void getCatList(int type) {
		String action = "";
		switch (type) {
		case 1: // 公众分类
			action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_zone/public_list";
			if (mTradeareaId > 0) {
				action += "&tradareaId=" + mTradeareaId;
			}
			// page and pagesize are always sent, as 0 when the caller did not set them.
			action += "&page=" + mPage + "&pagesize=" + mPagesize;
			break;
		case 2: // 优惠券分类，home=1
			action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_coupon/type_list&home=1";
			if (!CommonUtil.strIsNull(mCity)) {
				try {
					action += "&city=" + URLEncoder.encode(mCity, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
			// Only a positive count is sent; with 0, the num parameter is left out.
			if (mNum>0) {
				action += "&num=" + mNum;
			}
			break;
		case 3: // 商圈
			action = "http://www.app-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_public/other_cat";
			if (!CommonUtil.strIsNull(mCity)) {
				try {
					action += "&city=" + URLEncoder.encode(mCity, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Coordinates are sent only as a pair; if either is empty, both are left out.
			if (!CommonUtil.strIsNull(mTradearea_coordX)
					&& !CommonUtil.strIsNull(mTradearea_coordY)) {
				action += "&zonecoord_x=" + mTradearea_coordX + "&zonecoord_y="
						+ mTradearea_coordY;
			}

			action += "&range=" + mRange + "&page=" + mPage + "&pagesize="
					+ mPagesize;
			break;
		}

		Message msg = new Message();
		// The list is cleared before the request, so after a failure the list the UI received
		// earlier is left empty.
		mList.clear();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, action);
			String content = HttpUrl.Accept(action, action, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			for (int i = 0; i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				GongZhongCatObject item = new GongZhongCatObject();
				item.sId = CommonUtil.getJsonInt("id", itemJson);
				item.sName = CommonUtil.getJsonString("name", itemJson);
				String imgurl = CommonUtil.getJsonString("img", itemJson);
				// 相对路径补全为完整地址
				if (!imgurl.contains("http://")) {
					imgurl = "http://www.app-host.example" + imgurl;
				}
				item.sIcon = imgurl;
				mList.add(item);
			}
			// Only the coupon case reads the top-level "public" and "zone" integers into arg1 and
			// arg2 for the receiver.
			if (type == 2) {
				msg.arg1 = CommonUtil.getJsonInt("public",obj);
				msg.arg2 = CommonUtil.getJsonInt("zone", obj);
			}
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, action);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
