/*
 * Four string values describing a distance and its minimum, maximum and difference.
 */
package com.pritero.android.data.object;

public class LotteryDistancePriceObject
{
	public String sDistance;//距离
	public String sMin;//最小中奖距离
	public String sMax;//最大中奖距离
	public String sDiff;//差值
}
