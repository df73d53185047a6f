/*
 * Drives one shared countdown that rewrites one or two TextViews each second with the remaining
 * time. getInstance either starts over with new times and a primary view, or, with isSecond true,
 * adds a mirror view to the running countdown. setCountdown then posts the first tick one second
 * later. Each tick takes toTime minus fromTime, subtracts one second per tick already shown,
 * formats the result and reposts itself.
 */
package com.pritero.android.ui.util;

import android.os.Handler;
import android.widget.TextView;

import java.sql.Timestamp;

/**
 * 倒计时显示（单例）
 */
public class CountDownHelper {
	
	private Timestamp fromTime;
	private	Timestamp toTime;
	private TextView view01;
	private TextView view02;
	private int recLen = 0;
	private Handler handler;
	
	/**单例**/
	private static CountDownHelper instance;
	private CountDownHelper(Timestamp fromTime, Timestamp toTime, TextView view01){
	
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.view01 = view01;
		this.view02 = null;
		// The Handler binds to the Looper of the thread that first calls getInstance, so that
		// thread needs a Looper, and every tick runs on it.
		this.handler = new Handler();
	}// CountDownHelper() end
	
	public static synchronized CountDownHelper getInstance(Timestamp fromTime, Timestamp toTime, TextView view, boolean isSecond){
		
		if(instance == null){
			instance = new CountDownHelper(fromTime, toTime, view);
		}else{
			
			if(isSecond)
				instance.view02 = view;
			else
			{
				instance.fromTime = fromTime;
				instance.toTime = toTime;
				instance.recLen = 0;
				// postDelayed wraps runnables in messages whose what is 0, so this call drops the
				// previous countdown's pending tick before the new one begins.
				instance.handler.removeMessages(0);
				instance.view01 = view;
				instance.view02 = null;
			}// end else;
		}// end else;
		
		view.setText("");
		return instance;
	}
	
	public static long getLongTimes(Timestamp fromTime, Timestamp toTime){
		
		return (toTime.getTime() - fromTime.getTime());
	}
	
	public static String getCountdown(long times){
		
		String strResult = "已结束";
		StringBuffer strBuffer = new StringBuffer();
		
        int se = (int)(times/1000%60);// 秒
        int mi = (int)(times/1000/60%60);// 分
        int ho = (int)(times/1000/60/60%24);// 时
        int da = (int)(times/1000/60/60/24);// 天
        
        // For 90061000 ms the result is 1天1小时1分1秒. For 59000 ms days are left out, but hours and
        // minutes still appear: 0小时0分59秒. Zero or negative times give 已结束.
        if(0 < times){
        	
        	if(da > 0){
        		
        		strBuffer.append(da).append("天");
        	}// end if(da > 0);
        	
        	if(ho >= 0){
        		
        		strBuffer.append(ho).append("小时");
        	}// end if(ho >= 0);
        	
        	if(mi >= 0){
        		
        		strBuffer.append(mi).append("分");
        	}// end if(mi >= 0);
        	
        	if(se >= 0){
        	
        		strBuffer.append(se).append("秒");
        	}// end if(se >= 0);
        	
    		strResult = strBuffer.toString();
       }// end if(0L < times);
        
		return strResult;
	}
	
	private Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
  
            long temp = getLongTimes(fromTime, toTime);
            
            // Elapsed time comes from the tick count rather than the clock, so each tick is taken
            // as exactly one second.
            temp = temp - (recLen*1000);
        	if(view01 != null)
        	{
        		
        		if(view02 != null)
                	view02.setText(getCountdown(temp));
                
                view01.setText(getCountdown(temp));
                recLen++;
                // Ticks keep posting after the time runs out and show 已结束 every second. They stop
                // when view01 is null or when getInstance resets the countdown.
                handler.postDelayed(this, 1000);
        	}// end if(view01 != null);
        }  
    };  
    
    public void setCountdown(){
    	
    	handler.postDelayed(runnable, 1000);
    }
}
