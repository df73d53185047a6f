/*
 * Plain holder of a user's profile fields, each kept as a string, including height, birthday and
 * age.
 */
package com.pritero.android.data.object;

public class UserPersonalObject {
	public String sId;
	public String sNickName;
	public String sName;
	public String sHead;
	public String sSex;
	public String sHeight;
	public String sBirthday;
	public String sConstellation;
	public String sSignatrue;
	public String sCity;
	public String sAddress;
	public String sAge;
}
