/*
 * Plain, non-serializable holder for one trade area. Its map coordinates are kept as strings, so
 * callers must parse them before any numeric use.
 */
package com.pritero.android.data.object.tradearea;

public class TradeareaObject
{
	public int sMid;
	public String sTitle;
	public String sCity; // 城市(地区)
	public String sCityId; // 城市(地区)id
	public String sAddress;
	public String sImg;
	public String sLetter;
	public String sRange; // 范围
	public String sCoordX; // 百度坐标系
	public String sCoordY; // 百度坐标系
	public int sId; // 商圈id
	public String sThumbs; // 商圈封面
	public String sDistance; //距离
	public String sDescript;
}
