/*
 * Fetches membership-card and order-page data from the shop API on a background thread and passes
 * the parsed result to myHandler as a Message. Callers fill the public fields and caseType before
 * running it: 1 asks about the user/merchant card relationship from mUid and mCid, and 2 loads the
 * order page for mId. Both paths build a GET query, parse the JSON "list" object, and send what=1
 * with the data or what=0 with an error string resource.
 */
package com.pritero.android.ui.runnable.order;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.order.MarketOrderObject;
import com.pritero.android.data.object.order.VipOrderDownobject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: GetVipRunnable
 * @Description: 获取会员卡及订单页信息
 * 
 */
public class GetVipRunnable extends BaseRunnable implements
		Runnable {
	private static final String mTag = "GetVipRunnable";
	
	/**
	 * 信息ID
	 */
	public String mId;
	/**
	 * 用户ID
	 */
	public String mUid;
	/**
	 * 商家ID(商家的UID)
	 */
	public String mCid;
	/**
	 * 用户登录KEY
	 */
	public String mLoginKey;
	/**
	 * 用户手机号
	 */
	public String mPhoneNum;
	/**
	 * 用户所在城市
	 */
	public String mCity;
	
	/**
	 * Selects the request run() makes: 1 runs getOneByTwoId and 2 runs getOneById. Any other value
	 * does nothing and sends no message.
	 */
	public int caseType;
	
	/**
	 * Keeps the container in the inherited mIRefreshUIContainer field.
	 */
	public GetVipRunnable(IRefreshUIContainer paramIRefreshUIContainer) {
		mIRefreshUIContainer = paramIRefreshUIContainer;
	}

	@Override
	public void run() {
		switch (caseType) {
		case 1:
			getOneByTwoId();
			break;
		case 2:
			getOneById();
			break;
		}
	}
	
	/**
	 * 通过ID获取订单页信息（会员卡信息和商品信息）
	 */
	private void getOneById(){
		String reqUrl = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET"
				+ "&h=api_business_good/order_page&id=" + mId;
		Message msg = new Message();
		// Any Exception in this block, including a JSON parse failure or a missing "list" key, is
		// reported with the same timeout string.
		try {
			// A blank parameter is left out of the query rather than sent empty.
			if (!CommonUtil.strIsNull(mLoginKey)) {
				reqUrl = reqUrl + "&loginkey=" + mLoginKey;
			}
			// 手机号
			if (!CommonUtil.strIsNull(mPhoneNum)) {
				reqUrl = reqUrl + "&phone=" + mPhoneNum;
			}
			// 城市 （编码）
			if (!CommonUtil.strIsNull(mCity)) {
				// Only the city is percent-encoded, as UTF-8, because it may hold non-ASCII text.
				reqUrl = reqUrl + "&city=" + URLEncoder.encode(mCity, "utf-8");
			}
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, reqUrl);
			String reponseStr = HttpUrl.Accept(reqUrl, reqUrl, mRequestTime, null);
			JSONObject obj = new JSONObject(reponseStr);
			// If checkError reports true, the method returns before sendMessage, so no message is
			// sent from here.
			if(checkError(obj)){
				return;
			}
			JSONObject item=obj.getJSONObject("list");
			VipOrderDownobject download=new VipOrderDownobject();
			download.sTitle=CommonUtil.getJsonString("cname" ,item);
			download.sTotalCost=CommonUtil.getJsonString("sum", item);
			download.sDown=CommonUtil.getJsonString("disc",item);
			download.sDownStr=CommonUtil.getJsonString("discount" , item);
			download.sNickName=CommonUtil.getJsonString("uname" ,item);
			download.sLevel=CommonUtil.getJsonString("level" ,item);
			download.sUid=CommonUtil.getJsonInt("uid" ,item);
			MarketOrderObject sell= new MarketOrderObject();
			sell.sId=CommonUtil.getJsonInt("id" ,item);
			sell.sOldPrice=CommonUtil.getJsonString("price" ,item);
			sell.sNewPrice=CommonUtil.getJsonString("cheap_price" , item);
			sell.sPrice=CommonUtil.getJsonString("act_price" ,item);
			sell.sNum=CommonUtil.getJsonInt("num" , item);
			// The API returns a relative image path, so the host is put in front of it.
			sell.sImage="http://www.shop.example"+CommonUtil.getJsonString("img" , item);
			sell.sTitle=CommonUtil.getJsonString("gname" ,item);
			// Receivers read this list by position: index 0 holds the VipOrderDownobject and index
			// 1 holds the MarketOrderObject.
			List<Object> list =new ArrayList<Object>();
			list.add(download);
			list.add(sell);
			msg.obj=list;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, reqUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	
	/**
	 * 通过用户UID 和 商家CID 后台判断关系进行判断 是否自己是否商家、是否已经领取卡、是否已经成为会员
	 */
	private void getOneByTwoId(){
		String reqUrl = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET"
				+ "&h=api_business_good/user_card";
		// Unlike getOneById, this result carries no product data. It adds is_vip and card_no, and
		// the message holds a single object.
		Message msg = new Message();
		try {
			// 用户UID
			if (!CommonUtil.strIsNull(mUid)) {
				reqUrl = reqUrl + "&uid=" + mUid;
			}
			// 商家ID
			if (!CommonUtil.strIsNull(mCid)) {
				reqUrl = reqUrl + "&cid=" + mCid;
			}
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, reqUrl);
			String reponseStr = HttpUrl.Accept(reqUrl, reqUrl, mRequestTime, null);
			JSONObject obj = new JSONObject(reponseStr);
			if(checkError(obj)){
				return;
			}
			JSONObject item=obj.getJSONObject("list");
			VipOrderDownobject download=new VipOrderDownobject();
			download.sTitle=CommonUtil.getJsonString("cname" ,item);
			download.sNickName=CommonUtil.getJsonString("uname" ,item);
			download.sLevel=CommonUtil.getJsonString("level" ,item);
			download.sTotalCost=CommonUtil.getJsonString("sum", item);
			download.sDown=CommonUtil.getJsonString("disc",item);
			download.sDownStr=CommonUtil.getJsonString("discount" , item);
			download.sVip=CommonUtil.getJsonInt("is_vip" ,item);
			download.sCardNum=CommonUtil.getJsonString("card_no" ,item);
			// msg.obj is the VipOrderDownobject itself here, not a list.
			msg.obj=download;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, reqUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	
}
