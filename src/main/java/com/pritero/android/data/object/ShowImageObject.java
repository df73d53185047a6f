/*
 * Serializable image entry with a title, full and small picture addresses, and a description.
 * isSelfHlep stays false unless set.
 */
package com.pritero.android.data.object;

import java.io.Serializable;

public class ShowImageObject implements Serializable
{
	private static final long serialVersionUID = -2205760229384706943L;

	public boolean isSelfHlep = false;
	public String sId;//产品ID
	public String sTitle;//商家名字
	public String sImg;//图片地址
	public String sThumb;//小图地址
	public String sDescript;//产品详情
}
