/*
 * Plain holder for one advert's image, link, name and id, all as strings.
 */
package com.pritero.android.data.object;

public class AdvertObject
{
	public String sImg;//图片
	public String sUrl;//链接
	public String sName;//广告名称
	public String sId;//广告id
}
