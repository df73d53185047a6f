/*
 * Holds one reason entry as an id and title pair of strings.
 */
package com.pritero.android.data.object;

public class UserDuiJiangRequestReasonObject
{
	public String sId;
	public String sTitle;
}
