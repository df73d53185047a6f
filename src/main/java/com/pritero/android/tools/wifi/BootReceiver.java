/*
 * Broadcast receiver that starts the wifi service; onReceive and any other caller share start,
 * which launches the service at most once per process.
 */
package com.pritero.android.tools.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver 
{
	private static Intent service = null;
	public BootReceiver() {}
	
	public void onReceive(Context context, Intent intent)
	{
		// 有其他自定义的开机启动监听，也可以在此处加入
		start(context);
		
	}
	
	public static void start(Context context){
		// The intent is kept in a static field and never reset, so later calls skip startService
		// even if the service has since stopped.
		if(service == null){
			service = new Intent("com.pritero.android.tools.wifi.WifiService");// 将意图定位到指定Service
			service.setPackage(context.getPackageName());// Android 5 起服务意图须明确
			context.startService(service);// 通过intent启动Service
		}
	}
}
