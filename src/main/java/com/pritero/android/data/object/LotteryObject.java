/*
 * Serializable holder for one lottery item: product details, draw schedule, merchant location, and
 * running counts of joins, wins and remaining rounds. Every value is kept as a string, so callers
 * must parse numbers themselves. Being Serializable, a whole instance can be written out and read
 * back as one object.
 */
package com.pritero.android.data.object;

import java.io.Serializable;

public class LotteryObject implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps already serialized instances readable across compatible
	 * changes to the fields.
	 */
	private static final long serialVersionUID = -7958600681105071766L;
	
	public String sId;//服务ID
	public String sPid;//产品ID
	public String sTitle;//产品标题
	public String sCmd;//爆点名称
	public String sImage;//商品图片
	public String sNum;//期号
	public String sDealTime;//成交日期
	public String sTime;//抽奖日期
	public String sInfo;//产品详情
	public String sDistance;//位置
	public String sAddress;//商家地址
	public String sDis;//距离商家距离
	public String sCoord_x;//经度
	public String sCoord_y;//纬度
	public String sState;//长长优惠是否有效

	public String sPrice;//商品累计乐币
	public String sUseNum;//已使用数
	public String sJoinNum;//参与次数
	public String sWinNum;//中奖次数
	public String sNowTimes;//当前活动场数
	public String sEndTimes;//本轮剩余场
	public String sLeftNum;//本场剩余数

	public String sEndTime;//今日抽奖剩余场次
	public String sEndTimeExt;//本轮抽奖剩余场次
	public String sThumb;//小图地址
}
