/*
 * Serializable contact entry. CharIndex starts as '#' and isTagBar starts as false until callers
 * set them.
 */
package com.pritero.android.data.object.user;

import java.io.Serializable;

public class AskPhoneObject implements Serializable {
	
	private static final long serialVersionUID = 421445494485037865L;

	public String CharIndex = "#";
	public String NameChar;
	public String mName;
	public String mPhone;
	public String mId;
	
	public boolean isTagBar = false;
	
}
