/*
 * Holds a home-screen phone category id and title as strings.
 */
package com.pritero.android.data.object;

public class PhoneHomeCatObject
{
	public String sId;
	public String sTitle;
}
