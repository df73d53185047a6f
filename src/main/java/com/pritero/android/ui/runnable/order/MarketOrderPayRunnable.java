/*
 * Marks a product order as paid through the shop API's finish-order call on a background thread
 * and reports the outcome to myHandler. Callers fill mId, mLoginKey and mOrdCode before running
 * it. Blank values are left out of the query.
 */
package com.pritero.android.ui.runnable.order;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import org.json.JSONObject;

public class MarketOrderPayRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "MarketOrderPayRunnable";
	
	/**
	 * Defaults to 1, so finishOrder runs without the caller setting this. Other values send
	 * nothing.
	 */
	public int mCaseType = 1;
	public String mOrdCode;
	public String mId;
	public String mLoginKey;
	
	public MarketOrderPayRunnable (IRefreshUIContainer paramIRefreshUIContainer){
		mIRefreshUIContainer = paramIRefreshUIContainer;
	}

	@Override
	public void run() {
		switch (mCaseType) {
		case 1:
			finishOrder();
			break;

		}
	}
	/**
	 * 【产品订单】产品订单付款
	 */
	private void finishOrder(){
		String reqUrl = "http://www.shop.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET"
				+ "&h=api_business_good/cmp_finish_order";
		// The URL is built outside the try because plain string concatenation here cannot throw.
		if(!CommonUtil.strIsNull(mId)){
			reqUrl += "&id=" + mId;
		}
		if(!CommonUtil.strIsNull(mLoginKey)){
			reqUrl += "&loginkey=" + mLoginKey;
		}
		if(!CommonUtil.strIsNull(mOrdCode)){
			reqUrl += "&code=" + mOrdCode;
		}
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "finishOrder request");
			String reponseStr = HttpUrl.Accept(reqUrl, reqUrl, mRequestTime, null);
			JSONObject obj = new JSONObject(reponseStr);
			// If checkError reports true, the method returns and no message is sent.
			if(checkError(obj)){
				return;
			}
			// On success the message carries only what=1 and no payload.
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "finishOrder request failed");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
