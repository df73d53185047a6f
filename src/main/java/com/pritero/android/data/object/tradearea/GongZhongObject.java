/*
 * Extends UserBusinessesObject with extra descriptive fields: area, images, distance, notice, and
 * opening days and hours. sHaveUrl starts at 0, which its own comment lists as the not-checked
 * code.
 */
package com.pritero.android.data.object.tradearea;

import com.pritero.android.data.object.UserBusinessesObject;

import java.io.Serializable;

public class GongZhongObject extends UserBusinessesObject implements Serializable
{
	private static final long serialVersionUID = -6094953728278613778L;

	public int sId;
	public String sCTitle; // 所属商圈
	public String sDescript; // 简介
	public String sArea;// 商圈
	public String sArrImg;
	public int sImgNum;
	public String sDistance;
	public String sAccount;
	public int sHaveUrl = 0;//-1没有，0不判断，1有
	public String sGongGao;
	public String sOpenDay;
	public String sOpenStartTime;
	public String sOpenEndTime;
}
