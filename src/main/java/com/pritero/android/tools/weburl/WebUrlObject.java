/*
 * Serializable record for one category entry; WebUrlRunnable fills its public fields directly from
 * JSON.
 */
package com.pritero.android.tools.weburl;

import java.io.Serializable;

public class WebUrlObject implements Serializable{
	
	private static final long serialVersionUID = 9185734448755780178L;
	
	//-传递参数
	public int sId;
	public String sName;
	public String sUrl;
	public String sUrlArr;
	public int sIsUrl;
	public String sIamge;
	public String sIndexUrl;
}
