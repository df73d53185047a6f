/*
 * Holds one push message, parsed from JSON by the receiver and stored through PushMsgModel; being
 * Serializable lets it travel as the msg extra of a notification intent.
 */
package com.pritero.android.tools.pushmsg;

import java.io.Serializable;

public class MsgObject implements Serializable {
	private static final long serialVersionUID = 1599681408076465503L;
	public int sId;                   //ID
	public int sInfoId;               //INFOID
	public String sTitle;             //标题
	public String sContent;           //内容
	public String sTime;              //时间     
	public int sType;                 //类型
	public String sCity;              //城市
	public String sUid;               //接收的会员ID
	public int sUtype;                //推送的会员类型
	/**
	 * String flag the adapter parses: "0" shows as unread, "1" as read.
	 */
	public String sIsNew;             //是否已读
	public Integer sMsgType;          //推送类型
	public Class<?> sActivty;         //跳转的界面

	public void destory(){
		
	}
}
