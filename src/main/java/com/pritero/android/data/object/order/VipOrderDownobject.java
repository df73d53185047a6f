/*
 * Serializable holder for one user's VIP level record. It has no methods, so callers set and read
 * its public fields directly.
 */
package com.pritero.android.data.object.order;

import java.io.Serializable;

/**
 * VIP升级详细过程
 */
public class VipOrderDownobject implements Serializable{

	private static final long serialVersionUID = 1812812656561915326L;
	
	//对应服务器字段
	public int sCid;
	public int sUid;
	public String sNickName;
	public int sVip;
	public String sLevel;
	public String sCardNum;
	public String sTotalCost;
	public String sTitle;
	public String sDown;
	public String sDownStr;
	
}
