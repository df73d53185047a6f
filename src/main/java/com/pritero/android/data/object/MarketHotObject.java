/*
 * Serializable record of one hot listing with its time span, pay, image and contact. No
 * serialVersionUID is declared, so Java computes one from the class shape.
 */
package com.pritero.android.data.object;

import java.io.Serializable;

public class MarketHotObject implements Serializable
{
	public String sId;//招聘id
	public String sTitle;//招聘职位
	public String sTime;//开始时间
	public String sEnd_time;//结束时间
	public String sMoney;//年薪
	public String sImg;//图片地址
	public String sLinkMan;//联系人
	public String sLinkPhone;//联系方式
	public String sYear;
	public String sTate;
}
