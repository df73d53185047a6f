/*
 * Records one shake entry: id, shake count, score and time as strings.
 */
package com.pritero.android.data.object;

//摇奖情况
public class LotteryShakedObject
{
	public String sId;//摇奖ID
	public String sShakeNum;//摇奖数量
	public String sScore;//积分数量
	public String sTime;//记录时间
}
