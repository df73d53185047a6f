/*
 * Shop entry for phone listings. Every field is a string, and the address starts as a placeholder
 * text instead of null.
 */
package com.pritero.android.data.object;

public class PhoneObject
{
	public String pTitle;//店铺名称
	public String pImg;//店铺图片
	public String pArea;
	public String pAddress = "暂无地址";//店铺地址
	public String pPhone;//店铺电话
	public String pCoord_x;//店铺经度
	public String pCoord_y;//店铺纬度
	public String pDistance;//距离
	public String pC_title;//手机用户是否有抽奖活动
}
