/*
 * Holds a single string id and nothing else.
 */
package com.pritero.android.data.object;

public class UserPersonalSaveSearchObject
{
	public String sId;//收藏ID
}
