/*
 * Serializable category whose defaults, id "0" and title 全部, set the starting values of a fresh
 * instance.
 */
package com.pritero.android.data.object;

import java.io.Serializable;

public class PhoneCatObject implements Serializable
{
	public String cId = "0";
	public String cTitle = "全部";
	public String cPic;
}
