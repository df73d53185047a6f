/*
 * Records a merchant expense on the server. Callers fill the public fields and run the instance,
 * which adds each non-null field as a query parameter, sends the request, and posts what 1 on
 * success or what 0 with an error string resource on failure. Nothing from the response is passed
 * back beyond that flag. getLogUrl keeps the password out of both the request log and the failure
 * log.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import org.json.JSONObject;

import java.net.URLEncoder;

public class UserMarketCostRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "UserMarketCostRunnable";

	public String mLoginKey = null; // 商户登录码
	public String mCid = null; // 商家id
	public String mCoord_x = null; // 经度
	public String mCoord_y = null; // 纬度
	public String mDisCount = null; // 优惠
	public String mCostPrice = null; // 消费后价格
	public String mDisPrice = null; //优惠后价格
	public String mPassWord = null; // 密码

	public UserMarketCostRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String url="http://www.api-host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_expense_record/add";
		Message msg = new Message();
		try {
			// Every parameter is optional, and a null field is left out of the query entirely.
			// Only the password is URL-encoded, so every other value is sent exactly as given.
			if (this.mLoginKey != null) {
				url = url + "&loginkey="+ mLoginKey;
			}
			if (this.mCid != null) {
				url = url +"&cid=" +mCid ;
			}
			if (this.mCoord_x != null ) {
				url = url + "&coord_x="+ mCoord_x;
			}
			if (this.mCoord_y != null ) {
				url = url + "&coord_y="+ mCoord_y;
			}
			if (this.mDisCount != null ) {
				url = url + "&discount="+ mDisCount;
			}
			if (this.mCostPrice != null ) {
				url = url + "&cost_price="+ mCostPrice;
			}
			if (this.mDisPrice != null ) {
				url = url + "&dis_price="+ mDisPrice;
			}
			if (this.mPassWord != null ) {
				url = url + "&password="+ URLEncoder.encode(mPassWord, "UTF-8");
			}
				
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, getLogUrl(url));
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			
			if(checkError(obj)) {
				return;
			}
			
			// On success msg.obj stays unset, so the handler only learns that the record was
			// accepted.
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, getLogUrl(url));
			
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	// Masks the password so it never reaches the log
	private String getLogUrl(String url) {
		if (mPassWord == null) {
			return url;
		}
		// Example: "&cid=5&password=a%26b" becomes "&cid=5&password=***". The pattern stops at the
		// next ampersand, and because the password was encoded, an ampersand inside it appears as
		// %26 and is masked too.
		return url.replaceAll("&password=[^&]*", "&password=***");
	}
}
