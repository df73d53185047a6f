/*
 * Holds one hot listing's id, title, image and description as strings.
 */
package com.pritero.android.data.object;

public class MarketHotCatObject
{
	public String sId;//招聘id
	public String sTitle;//招聘标题
	public String sImg;//招聘图片
	public String sDiscript;//招聘信息描述
}
