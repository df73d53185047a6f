/*
 * Serializable record of one VIP cash change. The JSON constructor copies five server keys (id,
 * type, time, cash, cash_after) through CommonUtil. It never fills sCashTotalNow, so a caller must
 * set that field.
 */
package com.pritero.android.data.object.tradearea;

import com.pritero.android.ui.util.CommonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CostVipObject implements Serializable {

	private static final long serialVersionUID = 4942814856596978225L;
	
	public int sId;
	public String sType;
	public String sTime;
	public String sCash;
	public String sCashAfter;
	public String sCashTotalNow;//现金券数量
	
	public CostVipObject(){}
	
	public CostVipObject(JSONObject jsonObj){
		
		//对应服务器字段
		sId = CommonUtil.getJsonInt("id", jsonObj);
		sType = CommonUtil.getJsonString("type", jsonObj);
		sTime = CommonUtil.getJsonString("time", jsonObj);
		sCash = CommonUtil.getJsonString("cash", jsonObj);
		sCashAfter = CommonUtil.getJsonString("cash_after", jsonObj);
		
	}
	
}
