package com.pritero.android.data.object.order;

import java.io.Serializable;

public class MarketOrderUserObject implements Serializable
{
	/**
	 * Fixed serialVersionUID keeps serialized orders readable across builds while the field list
	 * is unchanged.
	 */
	private static final long serialVersionUID = -5907245757770834324L;
	// 团购订单
		public String sOrdId;// 订单号
		public String sOrdCode; // 团购券号
		public String sOrdUId;// 用户ID
		public String sOrdBusId;// 商家ID
		public String sOrdTitle;// 团购名称
		public int sOrdNum;// 团购个数
		public String sOrdPrice;// 单个商品价格
		public String sOrdNewPrice;//最新价格
		public String sOrdOldPrice;//团购原价
		/**
		 * Totals and prices are strings, so arithmetic needs parsing first.
		 */
		public String sOrdTatolMoney;// 团购总价
		public String sOrdNickName;// 团购用户昵称
		public String sOrdTime;// 订单生成时间
		public String sOrdPhone;
		/**
		 * Same status codes as MarketOrderObject.sState, but held as an int.
		 */
		public int sOrdType; // 0 验证中 , 1 已通过,  2已使用, 3已退款, 4 已过期
		public String sOrdImg; // 封面
		public String sOrdProId;// 货品ID
		public String sOrdTimeStr;
}
