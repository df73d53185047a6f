/*
 * Serializable record of one shop in listings. It is filled either field by field after the empty
 * constructor, or in one step from a JSON item. The JSON constructor reads keys through
 * CommonUtil.getJsonString and getJsonInt and maps them to fields with different names: name to
 * sTitle, descript to sProduct, coord_x and coord_y to sLongitude and sLatitude, own_price to
 * sCash. Numeric keys land in int fields and the rest in strings.
 */
package com.pritero.android.data.object;

import com.pritero.android.ui.util.CommonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class MarketObject implements Serializable
{
	public String sId;//ID
	public String sTitle;//标题
	public String sInfo;//简介
	public String sLogo;//Logo
	public String sMobile;//联系电话
	public String sAddress;//地址
	public String sDistance;//距离
	public String sProduct;//产品
	public String sDown;//海报地址
	public String sLongitude;//经度
	public String sLatitude;//纬度
	public int sStars;//星级
	public String sTop_no;//头牌总数
	public String sJob;//是否有最新招聘
	public int sGoods;//是否有最新上架
	public int sCash;//是否实体店
	public int sHaveWifi;//是否有wifi
	public int sIsVip;//是否vip
	public String sUrl;
	public int sHaveUrl;
	public String sPv;// 浏览次数
	public String sHaveUrlStr;
	public String sChengNuoShu;

	public MarketObject()
	{
		
	}
	
	/**
	 * This constructor does not touch sUrl, sHaveUrl, sPv, sHaveUrlStr or sChengNuoShu. They keep
	 * their Java defaults, null or 0, until assigned.
	 */
	public MarketObject(JSONObject itemObject)
	{
		sId = CommonUtil.getJsonString("id", itemObject);
		sTitle = CommonUtil.getJsonString("name", itemObject);
		// The img value is appended to a fixed site prefix, so img is taken as a path on that
		// site. For example, "/a.png" becomes the prefix followed by /a.png.
		sLogo = "http://www.portal-site.example" + CommonUtil.getJsonString("img", itemObject);
		sMobile = CommonUtil.getJsonString("phone", itemObject);
		sAddress = CommonUtil.getJsonString("address", itemObject);
		sDistance = CommonUtil.getJsonString("distance", itemObject);
		sProduct = CommonUtil.getJsonString("descript", itemObject);
		sDown = CommonUtil.getJsonString("down", itemObject);
		sLongitude = CommonUtil.getJsonString("coord_x", itemObject);
		sLatitude = CommonUtil.getJsonString("coord_y", itemObject);
		sInfo = CommonUtil.getJsonString("info", itemObject);
		// star, goods, own_price, is_wifi and is_vip are read as ints, so they fill the int fields
		// directly.
		sStars = CommonUtil.getJsonInt("star", itemObject);
		sTop_no = CommonUtil.getJsonString("top_no", itemObject);
		sJob = CommonUtil.getJsonString("job", itemObject);
		sGoods = CommonUtil.getJsonInt("goods", itemObject);
		sCash = CommonUtil.getJsonInt("own_price", itemObject);
		sHaveWifi = CommonUtil.getJsonInt("is_wifi", itemObject);
		sIsVip = CommonUtil.getJsonInt("is_vip", itemObject);
	}
}
