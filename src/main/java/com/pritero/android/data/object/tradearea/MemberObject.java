package com.pritero.android.data.object.tradearea;

/**
 * Not Serializable, unlike the other data objects, so it cannot be put in an Intent as
 * Serializable.
 */
public class MemberObject
{
	public int mId; //全局唯一用户id
	public String mNickname; //用户名
	public String mHeaderImg; //头像地址
	public String mSignatrue; //个人签名
	public String mPhone; //手机号码
}
