/*
 * Countdown that writes the remaining time into a TextView. Each tick disables clicks on the view
 * and shows getCountdown's text. On finish the view shows 已结束 and becomes clickable again. Callers
 * start it through CountDownTimer's start().
 */
package com.pritero.android.tools;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownTimerView extends CountDownTimer {

	
	private TextView mView;
	public CountDownTimerView(long millisInFuture, long countDownInterval,TextView view) {
		super(millisInFuture, countDownInterval);
		mView=view;
	}

	@Override
	public void onFinish() {
		mView.setText("已结束");
		mView.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mView.setClickable(false);
		String str=getCountdown(millisUntilFinished);	
		mView.setText(str);
	}
	
	public static String getCountdown(long longTime){
		return getCountdown(longTime,99);
	}
	
	/**
	 * type sets how many units print, from days down to seconds. Days show only when above zero,
	 * while the other units show even at zero. Example: 90061000 ms with type 99 gives 1天1小时1分1秒.
	 * A time of 0 or less gives 已结束.
	 */
	public static String getCountdown(long longTime,int type) {
		
		String sDate ="已结束";
		StringBuffer sb = new StringBuffer();
		int sv,fen,hour,day;
		sv = (int) ((longTime / 1000) % 60);
				
		fen =(int)((longTime / 1000 / 60) % 60);
		hour = (int)((longTime / 1000 / 60 /60) % 24);
		day = (int)((longTime / 1000 / 60 /60 /24));
		if(0 < longTime){
			if(type >= 1){
				if(day > 0){
					sb.append(day);
					sb.append("天");
				}
			}
			if(type >= 2){
				if(hour >= 0){
					sb.append(hour);
					sb.append("小时");
				}
			}
			if(type >= 3){
				if(fen >= 0){
					sb.append(fen);
					sb.append("分");
				}
			}
			if(type >= 4){
				if(sv >= 0){
					sb.append(sv);
					sb.append("秒");
				}
			}
			sDate = sb.toString();
		}
		return sDate;
		
	}
}
