/*
 * Runs one of four coupon-order GET requests against the trade-area API, chosen by mCaseType: a
 * merchant's QR-code lookup, an order-detail lookup, a payment submission and a refund. Each one
 * builds a query from the app key, the endpoint name after "h=" and the optional public fields,
 * and logs it with the secret and login key masked. It then parses the "list" object of the
 * response and posts one Message to myHandler. Success is what 1, with a CashCouponObject, the new
 * order id as a string, or "ok" in obj. Failure is what 0, normally with the request-timeout
 * string resource. Callers set the public fields before the runnable runs.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.net.Uri;
import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.tradearea.CashCouponObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.net.HttpUrl;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 代金购券使用记录
 ***/
public class CashCouponUseRunnable extends BaseRunnable implements Runnable{
	private static final String mTag = "CashCouponUseRunnable";
	public String mLoginKey;
	public int mOId;/**订单ID**/
	public float mCost = 0;/**实付钱**/
	/**
	 * Any value other than 1 to 4 reaches the default branch, which builds a message but never
	 * posts it, so the caller gets no reply.
	 */
	public int mCaseType = 0 ;/**1商家扫描二维码  2获取订单详情  3提交收款  4退款订单**/
	public int mCashCouponUsedNum;/**代金券使用数量**/
	public String mTwoCode;/**二维码**/
	public int mPage = 1;
	public int mPageSize = 10;
	private List<CashCouponObject> mList = new ArrayList<CashCouponObject>();/**代金券列表**/
	/**
	 *Construction Function
	 **/
	public CashCouponUseRunnable(
			IRefreshUIContainer mIRefreshUIContainer) {
		this.mIRefreshUIContainer = mIRefreshUIContainer;
	}
	
	public void run() {
		switch(mCaseType)
		{
		case 1:
			businessGetByCode();
			break;
		case 2:
			UserGetBuyId();
			break;
		case 3:
			submitCollection();
			break;
		case 4:
			deleteCashOrder();
			break;
		default:
			Message msg = new Message();
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			break;
		}
	}
	/**
	 *（商家）扫描二维码
	 ***/
	private void businessGetByCode()
	{
		// Every request in this class starts from this base, and the endpoint name follows
		// directly after "h=".
		String url = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=";
		url += "api_business_coupon/twocode_coupon";
		
		if (!CommonUtil.strIsNull(mLoginKey))/**登录key**/
		{
			url = url + "&loginkey=" + mLoginKey;
		}
		
		if (!CommonUtil.strIsNull(mTwoCode))/**二维码**/
		{
			// The scanned code goes through Uri.encode, so characters such as '&' or spaces in it
			// cannot split the query; the login key is appended raw.
			url = url + "&twocode=" + Uri.encode(mTwoCode);
		}
		
		Message msg = new Message();
		
		try
		{
			CommonUtil.systemOutLog( LogType.sys, mTag, hideKeys(url));
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			// When checkError flags the response, the method returns without posting anything from
			// here, so the caller gets neither what 0 nor what 1 from this request.
			if (checkError(obj))
			{
				return;
			}
			JSONObject listobj = obj.getJSONObject("list");
			CashCouponObject item = new CashCouponObject();
			item.sId = CommonUtil.getJsonInt("id", listobj);/**服务ID**/
			item.sCId = CommonUtil.getJsonInt("cid", listobj);/**代金券ID**/
			item.sUid = CommonUtil.getJsonInt("uid", listobj);/**用户ID**/
			item.sGid = CommonUtil.getJsonInt("gid", listobj);/**商家id**/
			item.sTitle = CommonUtil.getJsonString("name", listobj);/**标题**/
			item.sPrice = CommonUtil.getJsonString("price", listobj);/**价格**/
			item.sActPrice = CommonUtil.getJsonString("act_price", listobj);/**代金券钱**/
			// The same "buy" value fills both sBuyNum and, further down, sBuyState.
			item.sBuyNum = CommonUtil.getJsonInt("buy", listobj);/**购买券数量**/
			// The server returns a path; prefixing the host turns it into a full address, and an
			// empty path yields the bare host.
			item.sImg = "http://www.tradearea.example" +
			 CommonUtil.getJsonString("img", listobj);/**图片**/
			item.sReserve = CommonUtil.getJsonInt("reserve", listobj);/**是否已预约：0.否  1是**/
			item.sReserveStr = CommonUtil.getJsonInt("reserve_str", listobj);/**预约模板**/
			item.sEndTime = CommonUtil.getJsonInt("end_time", listobj);/**到期时间**/
			item.sTime = CommonUtil.getJsonString("time", listobj);/**（预约）时间**/
			item.sOrderState = CommonUtil.getJsonInt("state", listobj);/**是否完成预约0.否  1是**/
			item.sBuyState = CommonUtil.getJsonInt("buy", listobj);/**是否付款**/
			item.sTwoCode = CommonUtil.getJsonString("code", listobj);/**代金券二维码**/
			item.sExpend = CommonUtil.getJsonInt("expend", listobj);
			item.sOver = CommonUtil.getJsonInt("over", listobj);
			msg.obj = item;
			msg.what = 1;
		}catch(Exception e)
		{
			CommonUtil.systemOutLog( LogType.w, mTag, hideKeys(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	/**
	 *获取代金券订单详情
	 ***/
	private void UserGetBuyId()
	{
		String url = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=";
		url += "api_business_coupon/getone_coupon";
		
		if (!CommonUtil.strIsNull(mLoginKey))/**登录key**/
		{
			url = url + "&loginkey=" + mLoginKey;
		}
		
		// The order id is sent only when positive; with the default 0 the request goes out without
		// oid.
		if (0 < mOId)/**订单id**/
		{
			url = url + "&oid=" + mOId;
		}
		
		Message msg = new Message();
		
		try
		{
			CommonUtil.systemOutLog( LogType.sys, mTag, hideKeys(url));
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
			{
				return;
			}
			JSONObject listobj = obj.getJSONObject("list");
			CashCouponObject item = new CashCouponObject();
			item.sId = CommonUtil.getJsonInt("id", listobj);/**服务ID**/
			item.sCId = CommonUtil.getJsonInt("cid", listobj);/**代金券ID**/
			item.sUid = CommonUtil.getJsonInt("uid", listobj);/**用户ID**/
			item.sGid = CommonUtil.getJsonInt("gid", listobj);/**商家id**/
			item.sTitle = CommonUtil.getJsonString("name", listobj);/**标题**/
			item.sPrice = CommonUtil.getJsonString("price", listobj);/**价格**/
			// This request stores act_price in sPriceToShop, while the scan request stores it in
			// sActPrice, so code reading the object must know which request filled it.
			item.sPriceToShop = CommonUtil.getJsonString("act_price", listobj);/**代金券钱**/
			item.sBuyNum = CommonUtil.getJsonInt("buy", listobj);/**购买券数量**/
			item.sNum = CommonUtil.getJsonInt("num", listobj);/**代金券总数量**/
			item.sImg = "http://www.tradearea.example" +
			 CommonUtil.getJsonString("img", listobj);/**图片**/
			// The "reserve" value is stored as a string in sBuyTime here, whereas the scan request
			// reads it as an int into sReserve.
			item.sBuyTime = CommonUtil.getJsonString("reserve", listobj);/**付款 时间**/
			 /**(0已付款，未使用||1已预约，未使用||2完成使用||3已过期||4商家退款||5||6客户退款)**/
			item.sEndUseTimeStr = CommonUtil.getJsonString("end_time", listobj);/**到期时间**/
			item.sOrderState = CommonUtil.getJsonInt("state", listobj);/**是否已使用0.否  1是**/
			
			item.sBuyState = CommonUtil.getJsonInt("buy", listobj);/**是否付款**/
			
			item.sTwoCode = CommonUtil.getJsonString("code", listobj);/**代金券二维码**/
			item.sAddress = CommonUtil.getJsonString("address", listobj);/**商家地址**/
			
			item.sTotals = CommonUtil.getJsonString("total", listobj);/**总计**/
			item.sNowTime= CommonUtil.getJsonString("now", listobj);/**现在时间**/
			item.sTime = CommonUtil.getJsonString("time", listobj);/**找到时间**/
			// end_time is read twice, so sEndUseTimeStr and sEndUseTime always hold the same text.
			item.sEndUseTime = CommonUtil.getJsonString("end_time", listobj);/**代金券结束拥有结束时间**/
			item.sUseEnableTime = CommonUtil.getJsonString("enable_time", listobj);/**使用结束时间**/
			item.sIn = CommonUtil.getJsonString("in", listobj);/**（退款)扣除百分比**/
			item.sNumber = CommonUtil.getJsonString("number", listobj);/**（退款，取消）订单号**/
			item.sIsCanBack = CommonUtil.getJsonInt("is_back", listobj);/**是否可以退款**/
			msg.obj = item;
			msg.what = 1;
		}catch(Exception e)
		{
			CommonUtil.systemOutLog( LogType.w, mTag, hideKeys(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	/**
	 *（商家）提交收款
	 ***/
	private void submitCollection()
	{
		String url = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=";
		url += "api_business_coupon/receivables_coupon";
		
		if (!CommonUtil.strIsNull(mLoginKey))/**登录key**/
		{
			url = url + "&loginkey=" + mLoginKey;
		}
		
		if (0 < mOId)/**操作id**/
		{
			// This endpoint takes the order id as "id"; the detail and refund requests send it as
			// "oid".
			url = url + "&id=" + mOId;
		}
		
		if (0 < mCashCouponUsedNum)/**代金券使用数量**/
		{
			url = url + "&num=" + mCashCouponUsedNum;
		}
		
		if (0 < mCost)/**实付  钱**/
		{
			// The float is turned into text by Java's usual float formatting: 12.5f gives
			// "&cost=12.5" and 20f gives "&cost=20.0".
			url = url + "&cost=" + mCost;
		}
		
		CommonUtil.systemOutLog( LogType.sys, mTag, hideKeys(url));
		// This call sits outside the try, so an exception from HttpUrl.Accept leaves run() without
		// posting any message.
		String content = HttpUrl.Accept(url, url, mRequestTime, null);
		Message msg = new Message();
		try
		{
		    JSONObject obj = new JSONObject(content);
		    
		    if (checkError(obj))
		    {
		    	return;
		    }
		    
		    JSONObject jsonObj = obj.getJSONObject("list");
		    String idStr = CommonUtil.getJsonString("id", jsonObj);
		    // A missing id, or the literal "false", is posted as what 0 with no obj, unlike the
		    // other failures in this class, which carry the timeout string.
		    if (null == idStr || idStr.equals("false")) 
		    {
		    	msg.what = 0;
				myHandler.sendMessage(msg); 
				return;
		    }
		    else{
		    	int orderIdStr = Common.objectToInteger(idStr);/**新的订单ID*/
		    	msg.what = 1;
		    	// The new order id travels as a decimal string, so the server value "105" is
		    	// posted as "105".
		    	msg.obj = String.format("%d", orderIdStr);
		    }
		    
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After a caught exception this still posts the message with the default what 0 and a null
		// obj, because nothing had set them yet.
		myHandler.sendMessage(msg); 
	}
	
	/**
	 * 删除订单
	 */
	private void deleteCashOrder() {
		String url = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=";
		
		url += "api_business_coupon/order_back_coupon";
		
		if (!CommonUtil.strIsNull(mLoginKey))/**登录key**/
		{
			url = url + "&loginkey=" + mLoginKey;
		}
		
		if (0 < mOId)/**操作id**/
		{
			url = url + "&oid=" + mOId;
		}
		
		Message msg = new Message();
		
		try
		{
			CommonUtil.systemOutLog( LogType.sys, mTag, hideKeys(url));
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
			{
				return;
			}
			// Only checks that "list" exists as a JSON object; a missing or non-object value
			// throws and is reported as failure, and its content is never used.
			obj.getJSONObject("list");
			msg.obj = "ok";
			msg.what = 1;
		}
		catch(Exception e)
		{
			CommonUtil.systemOutLog( LogType.w, mTag, hideKeys(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	/** 日志中隐藏密钥和登录key **/
	private static String hideKeys(String url)
	{
		// Masks the values of secret and loginkey up to the next '&', so "secret=s&h=x" is logged
		// as "secret=***&h=x".
		return url.replaceAll("(secret|loginkey)=[^&]*", "$1=***");
	}
}
