/*
 * Serializable id and name pair with a fixed serialVersionUID.
 */
package com.pritero.android.data.object;

import java.io.Serializable;

public class ProductTypeObject implements Serializable
{
	private static final long serialVersionUID = 8882196980596010742L;

	public String sId;
	public String sName;
}
