/*
 * Downloads the list of distance price bands from the prize endpoint and posts them through
 * myHandler. Each band keeps distance, min, max and diff as strings. Success sends what 1 with the
 * list; a parse failure sends what 0 with a timeout string resource id.
 */
package com.pritero.android.ui.runnable;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.LotteryDistancePriceObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryDistancePriceRunnable extends BaseRunnable implements Runnable {
	
	private static final String mTag = "LotteryDistancePriceRunnable";
	
	private List<LotteryDistancePriceObject> mLotteryDistancePriceObject;
	
	public LotteryDistancePriceRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;	
		mLotteryDistancePriceObject = new ArrayList<LotteryDistancePriceObject>();
	}
	
	@Override
	public void run() {	
		String url = "http://www.api-host.example/api.php?h=api_business_prize/dis_price_list";
		String content = HttpUrl.Accept(url,url,mRequestTime,null);
		Message msg = new Message();
		try {
			mLotteryDistancePriceObject.clear();
			CommonUtil.systemOutLog(CommonUtil.LogType.sys,
					mTag,
					url);
			JSONObject obj = new JSONObject(content);
			// On a server error reported by checkError, run returns without sending a message.
			if( checkError(obj) == true )
				return ;
			JSONArray listary = obj.getJSONArray("list");
			int c = listary.length();
			// Each array element becomes one LotteryDistancePriceObject, in server order.
			for(int i = 0; i < c; ++i ) {
				JSONObject jsonObj = listary.optJSONObject(i);
				LotteryDistancePriceObject object = new LotteryDistancePriceObject();
				object.sDistance = CommonUtil.getJsonString("distance", jsonObj);
				object.sMin = CommonUtil.getJsonString("min", jsonObj);
				object.sMax = CommonUtil.getJsonString("max", jsonObj);
				object.sDiff = CommonUtil.getJsonString("diff", jsonObj);
				
				mLotteryDistancePriceObject.add(object);
			}
			msg.obj = mLotteryDistancePriceObject;
			msg.what = 1;
		} catch(Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w,
					mTag,
					url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// The field is cleared before sending, so the message keeps the list while this runnable
		// drops its reference.
		mLotteryDistancePriceObject = null;
		myHandler.sendMessage(msg);
	}
	
}
