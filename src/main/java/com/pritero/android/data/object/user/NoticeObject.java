/*
 * Serializable holder for one notice record. sHaveImage is a separate flag from the sImg and
 * sThumb strings, so callers must set it themselves.
 */
package com.pritero.android.data.object.user;

import java.io.Serializable;

/**
 * 对应服务器列表接口
 */
public class NoticeObject implements Serializable {
	
	private static final long serialVersionUID = -1653417638571548147L;
	
	
	//管家设置-公告消息记录
	public int sId;
	public int sCid;
	public String sTitle;
	public String sContent;
	public String sTime;
	public String sImg;
	public String sThumb;
	public boolean sHaveImage; 
	
}
