package com.pritero.android.data.object.tradearea;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentObject implements Serializable{

	/**
	 * Comment images are a list here, while other objects hold sArrImg as one string.
	 */
	private static final long serialVersionUID = 508533714845980878L;
	
	public int sId;	//评论Id
	public int sCid;  //商铺Id
	public int sStar;	//星级
	public String sBecaues;	//原因
	public String sAnswer;		//商家反馈
	public ArrayList<String> sArrImg;	//评论图片集合
	
	public String sNickName; 	//昵称
	public String sTime;		//时间字符串
	public String sImg;			//头像
	
	//记录 0 提交时选择的图片 1删除时选择的图片
	public int selectImgTag = 0;
	
	//评论总个数，好评差评信息
	public int sNumCount;
	public int sNumGood;
	public int sNumMedium;
	public int sNumPoor;
}
