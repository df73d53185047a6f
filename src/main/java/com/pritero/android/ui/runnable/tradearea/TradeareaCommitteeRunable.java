/*
 * Loads the management-committee details of one trade area, chosen by mTradeareaId, and posts them
 * to myHandler. run calls the single fetch method, which maps the reply's "list" object onto a
 * MarketObject. On success it sends what=1 with that object. Any exception, whether from the
 * network, parsing or a missing key, sends what=0 with a timeout string resource id instead.
 */
package com.pritero.android.ui.runnable.tradearea;

import android.os.Message;

import com.pritero.android.R;
import com.pritero.android.data.object.MarketObject;
import com.pritero.android.ui.interfaces.IRefreshUIContainer;
import com.pritero.android.ui.runnable.BaseRunnable;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.net.HttpUrl;

import org.json.JSONObject;

/**
 * 市场管理委员会信息
 */
public class TradeareaCommitteeRunable extends BaseRunnable implements Runnable {
	private static final String mTag = "TradeareaCommitteeRunable";
	
	public int mTradeareaId; //市场id
	private MarketObject mCommitteeObject;

	public TradeareaCommitteeRunable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		this.mIRefreshUIContainer = iRefreshUIContainer;
	}
	
	public void run() {
		getTradeareaCommitteeInfo();
	}
	
	private void getTradeareaCommitteeInfo() {
		String suburl = "http://www.tradearea.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_zone/zone_manage_info"+"&bid="+mTradeareaId;
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, suburl);
			String content = HttpUrl.Accept(suburl, suburl, mRequestTime, null);
			JSONObject jsonObj = new JSONObject(content);
			// When checkError flags the reply, no message is sent from this method.
			if (checkError(jsonObj)) {return;}
			
			mCommitteeObject = new MarketObject();
			// Here "list" is one JSON object, not an array; if it has any other shape,
			// getJSONObject throws and the catch branch sends what=0.
			JSONObject listobj = jsonObj.getJSONObject("list");
			mCommitteeObject.sId = CommonUtil.getJsonString("id", listobj);
			//有些市场没有logo的
			String imgStr=CommonUtil.getJsonString("img", listobj);
			// An empty or missing img leaves sLogo as an empty string, not the host prefix with no
			// path after it.
			mCommitteeObject.sLogo =CommonUtil.strIsNull(imgStr) ? "":"http://www.tradearea.example" + CommonUtil.getJsonString("img", listobj); 
			mCommitteeObject.sTitle = CommonUtil.getJsonString("name", listobj);
			mCommitteeObject.sAddress = CommonUtil.getJsonString("address", listobj);
			mCommitteeObject.sMobile = CommonUtil.getJsonString("phone", listobj);
			// coord_x is stored as the longitude and coord_y as the latitude.
			mCommitteeObject.sLongitude = CommonUtil.getJsonString("coord_x", listobj);
			mCommitteeObject.sLatitude = CommonUtil.getJsonString("coord_y", listobj);
			mCommitteeObject.sInfo = CommonUtil.getJsonString("info", listobj);
			mCommitteeObject.sProduct = CommonUtil.getJsonString("sever_range", listobj);
			mCommitteeObject.sHaveUrl = CommonUtil.getJsonInt("is_webview", listobj);
			msg.obj = mCommitteeObject;
			msg.what = 1;
		}
		catch (Exception e){
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		this.myHandler.sendMessage(msg);
	}

}
