/*
 * Holds a title and a smaller subtitle as two strings.
 */
package com.pritero.android.data.object;

public class ShowInfoObject
{
	public String sTitle;
	public String sSmallTitle;
}
