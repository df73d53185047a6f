/*
 * Serializable holder for one post. It carries ids for the post, merchant, article and user, plus
 * author details, content, images and location.
 */
package com.pritero.android.data.object.user;

import java.io.Serializable;

public class SpeakObject implements Serializable{

	private static final long serialVersionUID = 9097290786039361469L;
	
	public int sId;//说说ID
	public int sCid;//商家ID
	public int sAid;//文章ID
	public String sTitle;//说说名称
	public int sUid;
	 
	public int sType; //是否是文本
	public String sNickName;//用户昵称
	public String sTime;//时间
	public String sContent;//说客内容
	public String sHead;
	
	public int sPv;
	public String sImg;
	public String sThumb;
	
	/**
	 * The coordinates are strings, not numbers, so any numeric use needs parsing first.
	 */
	public String sCoord_x;
	public String sCoord_y;
	public String sAddress;
	public String sCity;
	public String sDistance;
	public boolean sFormContent;
}
