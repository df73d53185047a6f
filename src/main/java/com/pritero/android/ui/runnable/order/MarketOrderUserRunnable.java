/*
 * Builds a GET request for one of several order operations on a shop API, runs it, parses the JSON
 * reply and posts the outcome to myHandler as a Message. The caller fills the public fields, picks
 * an operation with mCaseType, then runs the object, and run dispatches to one private method per
 * case. Each method appends its parameters to a shared base URL, calls HttpUrl.Accept with
 * mRequestTime, and returns early when checkError flags the reply. On success the message has what
 * 1 with the parsed payload in obj. On any exception it has what 0 with a string resource id in
 * obj.
 */
package com.pritero.android.ui.runnable.order;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.order.MarketOrderUserObject;
import com.pritero.android.data.object.order.VipOrderDownobject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单接口
 * 
 * @ClassName: MarketOrderUserRunnable
 * 
 */
public class MarketOrderUserRunnable extends BaseRunnable implements Runnable {

	private static final String mTag="MarketOrderUserRunnable";
	//page 页码
	public int mPage = 1,mPageSize=4;
	//id	商品id
	public String mId = null;
	//uid	用户id
	public String mUid = null;
	//bid	商家id
	public String mBid = null;
	//      显示类型
	public String mState = null;
	//实际购买价格
	public String mActPrice;
	/**
	 * Quantity, total and free-text note used only by userMakeOrder; of these, only the note is
	 * URL-encoded before it is sent.
	 */
	public String mNum,mSum,mDisc;
	/**
	 * Selects the operation in run. Both 0 and any unmapped value fall into the default branch,
	 * which reports the network error without making a request.
	 */
	public int mCaseType = 0;
	public String mLoginKey;
	/**
	 * Shared result buffer for the three list operations. It is cleared only in the constructor,
	 * so running the same instance again, for example for the next page, appends new rows after
	 * the earlier ones. The handler receives this list object itself as msg.obj.
	 */
	public List<MarketOrderUserObject> mList = new ArrayList<MarketOrderUserObject>();
	//订单编号
	public String mOrderCode = "";
	public MarketOrderUserRunnable(IRefreshUIContainer xIRefreshUIContainer) {
		//必须设置
		mIRefreshUIContainer = xIRefreshUIContainer;
		
		mList.clear();
	}
	//订单类型
	public int mOrderType = 0;

	@Override
	public void run() {
		// Case numbers map to: 1 submit an order, 2 merchant order list, 3 user order list, 4
		// merchant search by code, 5 buyers of a product, 6 delete an order.
		switch (mCaseType) {
		
		case 6:
			userDeleteOrder();//用户删除订单
			break;
			
		case 1:
			userMakeOrder();//用户提交订单
			break;
			
		case 5:
			oneUserList();//用户订购信息列表
			break;
			
		case 4:
			busOrderSearchCode();//商家查询订单编号
			break;
			
		case 2:
			oneOrderList();//商家订单列表 
			break;
			
		case 3:
			userOrderList();//用户订单列表
			break;
			

		// Any other mCaseType, including the default 0, posts what 0 with the timeout string, so
		// the UI gets an error message rather than no message.
		default:
			Message msg = new Message();
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			myHandler.sendMessage(msg);
			break;
		}

	}

	/**
	 * @Description: 用户删除订单
	 * 
	 */
	private void userDeleteOrder() {

		StringBuilder sbStr = new StringBuilder();
		// Every request starts from the same base URL and adds its path segment directly onto the
		// h value, so each parameter that follows must begin with an ampersand.
		sbStr.append("http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good");
		sbStr.append("/cancel_order");
		
		//oid	订单id
		if(!CommonUtil.strIsNull(mId)){
			// The order id is added only when non-empty and is not encoded, so the value is sent
			// exactly as stored.
			sbStr.append("&");
			sbStr.append("oid");
			sbStr.append("=");
			sbStr.append(mId);
		}
		if(!CommonUtil.strIsNull(mLoginKey)){
			sbStr.append("&");
			sbStr.append("loginkey");
			sbStr.append("=");
			sbStr.append(mLoginKey);
		}

		String xStrUrl = sbStr.toString();
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, xStrUrl);
			// The same string is passed as both URL arguments. Any exception from the request, the
			// JSON parse or a missing key is caught by the catch block below.
			String strJson = HttpUrl.Accept(xStrUrl, xStrUrl, mRequestTime,
					null);
			JSONObject obj = new JSONObject(strJson);
			// When checkError reports an error, the method returns before myHandler.sendMessage,
			// so this method posts nothing for that reply.
			if (checkError(obj))
				return;

			// get accepts whatever type the list value has and passes it on unchanged; a reply
			// with no list key throws and becomes the what 0 error.
			Object jsonObj = obj.get("list");
			msg.obj = jsonObj;
			msg.what = 1;
		} catch (Exception e) {
			// Logs the URL at warning level rather than the exception, then reports the timeout
			// string whatever the real cause was, such as malformed JSON.
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, xStrUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// Reached after both success and exception, so exactly one message is posted unless
		// checkError returned early.
		myHandler.sendMessage(msg);
	
	}

	/**
	 * @Description: 用户提交订单
	 * 
	 */
	private void userMakeOrder() {
		// 商品id 用户id 实际购买价格 购买数量 总价 备注
		StringBuilder sbStr = new StringBuilder();
		sbStr.append("http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good");
		// Fields left null or empty are left out entirely rather than sent blank, so a missing id
		// or uid produces a request without that parameter.
		sbStr.append("/order");
		//商品id
		if(!CommonUtil.strIsNull(mId)){
			sbStr.append("&");
			sbStr.append("id");
			sbStr.append("=");
			sbStr.append(mId);
		}
		//用户id
		if(!CommonUtil.strIsNull(mUid)){
			sbStr.append("&");
			sbStr.append("uid");
			sbStr.append("=");
			sbStr.append(mUid);
		}
		//实际购买价格
		if(!CommonUtil.strIsNull(mActPrice)){
			sbStr.append("&");
			sbStr.append("act_price");
			sbStr.append("=");
			sbStr.append(mActPrice);
		}
		//购买数量
		if(!CommonUtil.strIsNull(mNum)){
			sbStr.append("&");
			sbStr.append("num");
			sbStr.append("=");
			sbStr.append(mNum);
		}
		//总价
		if(!CommonUtil.strIsNull(mSum)){
			sbStr.append("&");
			sbStr.append("sum");
			sbStr.append("=");
			sbStr.append(mSum);
		}
		//备注
		if(!CommonUtil.strIsNull(mDisc)){
			sbStr.append("&");
			sbStr.append("disc");
			sbStr.append("=");
			// The note is the only free text here, so it is encoded to stop spaces, ampersands or
			// non-ASCII characters from breaking the query; the numeric fields are sent raw.
			sbStr.append(URLEncoder.encode(mDisc));
		}
		
		String xStrUrl = sbStr.toString();
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, xStrUrl);
			String strJson = HttpUrl.Accept(xStrUrl, xStrUrl, mRequestTime,
					null);
			JSONObject obj = new JSONObject(strJson);
			if (checkError(obj))
				return;

			// Expects list to be an object holding the new order's code; only that code string is
			// delivered in msg.obj.
			JSONObject jsonObj = obj.getJSONObject("list");
			//订单编号
			String mOrderCodeStr = CommonUtil.getJsonString("code", jsonObj);
			msg.obj = mOrderCodeStr;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, xStrUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * @Description: 用户订单列表
	 * 
	 */
	private void userOrderList() {
		StringBuilder sbStr = new StringBuilder();
		sbStr.append("http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good");
		sbStr.append("/user_order_list");
		
		//state 订单表示
		if (!CommonUtil.strIsNull(String.valueOf(mOrderType))) {
			// state comes from the int mOrderType, so it is always a number, 0 by default.
			sbStr.append("&");
			sbStr.append("state");
			sbStr.append("=");
			sbStr.append(mOrderType);
		}
		if(!CommonUtil.strIsNull(mLoginKey)){
			sbStr.append("&");
			sbStr.append("loginkey");
			sbStr.append("=");
			sbStr.append(mLoginKey);
		}
		// page and pagesize are always sent; with the defaults mPage 1 and mPageSize 4, the query
		// ends with &page=1&pagesize=4.
		sbStr.append("&");
		sbStr.append("page");
		sbStr.append("=");
		sbStr.append(mPage);
		
		sbStr.append("&");
		sbStr.append("pagesize");
		sbStr.append("=");
		sbStr.append(mPageSize);

		String xStrUrl = sbStr.toString();
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, xStrUrl);
			String strJson = HttpUrl.Accept(xStrUrl, xStrUrl, mRequestTime,
					null);
			JSONObject obj = new JSONObject(strJson);
			if (checkError(obj))
				return;

			JSONArray dataary = obj.getJSONArray("list");
			int count = dataary.length();
			for (int i = 0; i < count; i++) {
				// optJSONObject returns null instead of throwing when an entry is not an object.
				JSONObject jobj = dataary.optJSONObject(i);

				MarketOrderUserObject ondobj = new MarketOrderUserObject();
				//订单id
				ondobj.sOrdId = CommonUtil.getJsonString("id", jobj);
				//订单标题
				ondobj.sOrdTitle = CommonUtil.getJsonString("gname", jobj);
				//原价
				ondobj.sOrdOldPrice = CommonUtil.getJsonString("price", jobj);
				//实际价格
				ondobj.sOrdPrice = CommonUtil.getJsonString("act_price", jobj);
				//订单数量
				ondobj.sOrdNum = CommonUtil.getJsonInt("num", jobj);
				//订单总价格
				ondobj.sOrdTatolMoney = CommonUtil.getJsonString("totals", jobj);
				//商品图片 
				ondobj.sOrdImg = "http://www.shop.example"+CommonUtil.getJsonString("img", jobj);
				//订单编号
				ondobj.sOrdCode = CommonUtil.getJsonString("code", jobj);
				//下单日期
				ondobj.sOrdTimeStr = CommonUtil.getJsonString("date", jobj);
				//下单时间
				ondobj.sOrdTime = CommonUtil.getJsonString("time", jobj);
				//商家ID
				ondobj.sOrdBusId = CommonUtil.getJsonString("cid", jobj);
				//产品ID
				ondobj.sOrdProId = CommonUtil.getJsonString("gid", jobj);
				//订单类型
				ondobj.sOrdType = mOrderType;
				// Rows are appended in reply order and tagged with the requested mOrderType, not
				// with a type read from each row.
				mList.add(ondobj);

			}

			// Carries page_count from the top level of the reply in arg1, next to the accumulated
			// rows in obj.
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, xStrUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	/**
	 * @Description: 商家订单列表
	 * 
	 */
	private void oneOrderList() {
		StringBuilder sbStr = new StringBuilder();
		sbStr.append("http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good");
		sbStr.append("/cmp_order_list");
		//state 订单表示
		if (mState != null) {
			// Unlike the user list, state here is sent only when mState is non-null, and an empty
			// string still produces &state= with no value.
			sbStr.append("&");
			sbStr.append("state");
			sbStr.append("=");
			sbStr.append(mState);
		}
		if(!CommonUtil.strIsNull(mLoginKey)){
			sbStr.append("&");
			sbStr.append("loginkey");
			sbStr.append("=");
			sbStr.append(mLoginKey);
		}

		sbStr.append("&");
		sbStr.append("page");
		sbStr.append("=");
		sbStr.append(mPage);
		
		sbStr.append("&");
		sbStr.append("pagesize");
		sbStr.append("=");
		sbStr.append(mPageSize);

		String xStrUrl = sbStr.toString();
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, xStrUrl);
			String strJson = HttpUrl.Accept(xStrUrl, xStrUrl, mRequestTime,
					null);
			JSONObject obj = new JSONObject(strJson);
			if (checkError(obj))
				return;

			JSONArray dataary = obj.getJSONArray("list");
			int count = dataary.length();
			for (int i = 0; i < count; i++) {
				JSONObject jobj = dataary.optJSONObject(i);

				MarketOrderUserObject ondobj = new MarketOrderUserObject();
				//用户名称
				ondobj.sOrdNickName = CommonUtil.getJsonString("uname", jobj);
				//消费者手机
				ondobj.sOrdPhone = CommonUtil.getJsonString("phone", jobj);
				//商品标题
				ondobj.sOrdTitle = CommonUtil.getJsonString("gname", jobj);
				//商品购买实际金额
				ondobj.sOrdPrice = CommonUtil.getJsonString("act_price", jobj);
				//订单数量
				ondobj.sOrdNum = CommonUtil.getJsonInt("num", jobj);
				//购买时间
				ondobj.sOrdTime = CommonUtil.getJsonString("time", jobj);
				
				// The code field is read only when mOrderCode is set, so rows fetched while
				// mOrderCode is empty have no sOrdCode.
				if(!CommonUtil.strIsNull(mOrderCode)){
					//订单编号序列号
					ondobj.sOrdCode = CommonUtil.getJsonString("code", jobj);
				}
				//订单ID
				ondobj.sOrdId = CommonUtil.getJsonString("id", jobj);
				//订单总价
				ondobj.sOrdTatolMoney = CommonUtil.getJsonString("totals", jobj);
				mList.add(ondobj);

			}

			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, xStrUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	/**
	 * @Description: 商家查询订单编号
	 * 
	 */
	private void busOrderSearchCode(){
		StringBuilder sbStr = new StringBuilder();
		sbStr.append("http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good");
		sbStr.append("/cmp_search_order");
		//state 订单表示
		if (mState != null) {
			sbStr.append("&");
			sbStr.append("state");
			sbStr.append("=");
			sbStr.append(mState);
		}
		if(!CommonUtil.strIsNull(mLoginKey)){
			sbStr.append("&");
			sbStr.append("loginkey");
			sbStr.append("=");
			sbStr.append(mLoginKey);
		}

		// Only the search code is encoded; state and loginkey are appended as they are.
		if(!CommonUtil.strIsNull(mOrderCode)){
			sbStr.append("&");
			sbStr.append("code");
			sbStr.append("=");
			sbStr.append(URLEncoder.encode(mOrderCode));
		}

		String xStrUrl = sbStr.toString();
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, xStrUrl);
			String strJson = HttpUrl.Accept(xStrUrl, xStrUrl, mRequestTime,
					null);
			JSONObject obj = new JSONObject(strJson);
			if (checkError(obj))
				return;

			// Here list is a single object, not an array, so one order comes back and mList is not
			// touched.
			JSONObject jobj = obj.getJSONObject("list");

			MarketOrderUserObject ondobj = new MarketOrderUserObject();
			//订单id
			ondobj.sOrdId = CommonUtil.getJsonString("id", jobj);
			//订单类型
			ondobj.sOrdType = CommonUtil.getJsonInt("state", jobj);
			//商品标题
			ondobj.sOrdTitle = CommonUtil.getJsonString("gname", jobj);
			//商品图片
			ondobj.sOrdImg = "http://www.shop.example"+CommonUtil.getJsonString("img", jobj);
			//订单实际价格
			ondobj.sOrdPrice = CommonUtil.getJsonString("act_price", jobj);
			//订单数量
			ondobj.sOrdNum = CommonUtil.getJsonInt("num", jobj);
			//订单总价格
			ondobj.sOrdTatolMoney = CommonUtil.getJsonString("totals", jobj);
			
			//商品序列号
			ondobj.sOrdCode = CommonUtil.getJsonString("code", jobj);
			//用户ID
			ondobj.sOrdUId = CommonUtil.getJsonString("uid", jobj);
			//商家ID
			ondobj.sOrdBusId = CommonUtil.getJsonString("cid", jobj);
			
			
			// The same reply object also carries membership and discount fields, which go into a
			// separate VipOrderDownobject.
			VipOrderDownobject vipobj = new VipOrderDownobject();
			//会员手机折扣
			vipobj.sDown = CommonUtil.getJsonString("dis", jobj);
			//会员总折扣
			vipobj.sDownStr = CommonUtil.getJsonString("discount", jobj);
			//会员商家名称
			vipobj.sTitle = CommonUtil.getJsonString("cname", jobj);
			//总金额
			vipobj.sTotalCost = CommonUtil.getJsonString("sum", jobj);
			//会员等级
			vipobj.sLevel = CommonUtil.getJsonString("level", jobj);
			//会员名称
			vipobj.sNickName = CommonUtil.getJsonString("uname", jobj);
			
			
			//arraylist
			List<Object> listArr = new ArrayList<Object>();
			// The handler receives a two-element list whose positions matter: index 0 is the order
			// and index 1 is the membership details.
			listArr.add(0, ondobj);
			listArr.add(1, vipobj);
			msg.obj = listArr;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, xStrUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	
	}

	/**
	 * @Description: 用户订购信息列表
	 * 
	 */
	private void oneUserList() {
		StringBuilder sbStr = new StringBuilder();
		sbStr.append("http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_good");
		sbStr.append("/otehr_buyer");

		//id 商品id
		if (mId != null) {
			// This method checks only for null, so an empty mId or mState still adds the parameter
			// with an empty value; it never sends loginkey.
			sbStr.append("&");
			sbStr.append("id");
			sbStr.append("=");
			sbStr.append(mId);
		}
		if (mState != null) {
			sbStr.append("&");
			sbStr.append("state");
			sbStr.append("=");
			sbStr.append(mState);
		}
		sbStr.append("&");
		sbStr.append("page");
		sbStr.append("=");
		sbStr.append(mPage);
		
		sbStr.append("&");
		sbStr.append("pagesize");
		sbStr.append("=");
		sbStr.append(mPageSize);

		String xStrUrl = sbStr.toString();
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, xStrUrl);
			String strJson = HttpUrl.Accept(xStrUrl, xStrUrl, mRequestTime,
					null);
			JSONObject obj = new JSONObject(strJson);
			if (checkError(obj))
				return;

			// Each buyer row gives only name, phone and date, and date is stored in sOrdTime.
			JSONArray dataary = obj.getJSONArray("list");
			int count = dataary.length();
			for (int i = 0; i < count; i++) {
				JSONObject jobj = dataary.optJSONObject(i);

				MarketOrderUserObject ondobj = new MarketOrderUserObject();
				//用户名字
				ondobj.sOrdNickName = CommonUtil.getJsonString("name", jobj);
				//手机号码
				ondobj.sOrdPhone = CommonUtil.getJsonString("phone", jobj);
				//下单时间
				ondobj.sOrdTime = CommonUtil.getJsonString("date", jobj);
				mList.add(ondobj);

			}
			// No page_count is read here, so arg1 keeps its default of 0 on success.
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, xStrUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

}
