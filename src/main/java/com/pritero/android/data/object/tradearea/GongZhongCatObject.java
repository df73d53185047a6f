/*
 * A new instance has id 0 and the name 全部 until its fields are overwritten.
 */
package com.pritero.android.data.object.tradearea;

import java.io.Serializable;

public class GongZhongCatObject implements Serializable 
{
	public int sId = 0;
	public String sField = "";
	public String sName = "全部";
	public String sIcon;
}
