/*
 * Serializable product record with ids, title, sale flag, description, and full and small image
 * addresses, all kept as strings.
 */
package com.pritero.android.data.object;

import java.io.Serializable;

public class ProductObject implements Serializable
{
	public String sId;//产品ID
	public String sPid;//服务ID
	public String sTitle;//产品标题
	public String sSale_type;//是否有销售
	public String sDescript;//产品详情
	public String sImg;//图片地址
	public String sThumb;//小图地址
}
