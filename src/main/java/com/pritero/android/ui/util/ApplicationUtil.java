/*
 * Application subclass that sets up app-wide services when the process starts and tears them down
 * on terminate. onCreate initializes the push and map SDKs, creates and starts the static
 * ManageData, publishes the instance, registers a location listener and installs a crash handler
 * that schedules a relaunch. Activities register in a static list, so destroyActivity can finish
 * all of them and exit the process. The static getters return null until onCreate has assigned the
 * values they expose.
 */
package com.pritero.android.ui.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.util.CommonUtil.LogType;
import com.pritero.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ApplicationUtil extends FrontiaApplication
{
	private static final String mTag = "ApplicationUtil";
	
	public static final int NUM_PAGE = 6;
	public static final String SP_FILE_NAME = "tczss_apk";
	
	private static Context applicationContext;// 这里的context 是application的context

	private static ApplicationUtil instance;
	
	/**
	 * Returns null until onCreate reaches the assignment of instance, which comes after
	 * initManageData has initialized and started ManageData.
	 */
	public static ApplicationUtil getInstance()
	{
		return instance;
	}

	/** 存储 Activity 对象 **/
	private static List<Activity> mActivitys = new LinkedList<Activity>();

	/**
	 * Adds to a list shared by all callers. The same activity can be added twice, and
	 * deleteActivity removes only the first occurrence.
	 */
	public void addActivity(Activity activity)
	{
		mActivitys.add(activity);
	}// addActivity() end

	public void deleteActivity(Activity activity)
	{
		mActivitys.remove(activity);
	}// deleteActivity() end

	public static int NUM = 20;// 用户数据请求量

	private static Toast toast = null;

	public LocationClient mLocationClient;
	public LocationListenerUtil mLocationListenerUtil;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Stored statically so that getApplicationContextObj and other static code can reach a
		// context without an activity.
		applicationContext = this.getApplicationContext();
		
        FrontiaApplication.initFrontiaApplication(applicationContext);
        // 初始化地图控件
        SDKInitializer.initialize(this.getApplicationContext());
        
		//初始化管理类
		initManageData();
		
		instance = this;
		
		// 定位手机位置
		mLocationClient = new LocationClient(this.getApplicationContext());
		mLocationListenerUtil = new LocationListenerUtil();
		mLocationClient.registerLocationListener(mLocationListenerUtil);

		/** 异常退出后重启该应用 **/
		exceptionCatch();
		initFaceMap();
	}// onCreate() end
	
	/** 异常退出后重启该应用 **/
	private void exceptionCatch()
	{
		String servIp = Constants.WEB_OFFICIAL_URL;
		
		if(Constants.WEB_OFFICIAL_URL.equals(servIp))
		{
            Intent intent = new Intent();
            intent.setClassName("com.pritero.android", "com.pritero.android.ui.activity.HomeMainActivity");
            // 参数1 ：AlarmManager的启动Context
            // 参数2 ：这个参数基本上不用到
            // 参数3 ：Intent对象
            // 参数4 ：用来描述这个intent是做什么的
            restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            // From here on, any thread without its own handler runs restartHandler on an uncaught
            // exception instead of the default handling.
            Thread.setDefaultUncaughtExceptionHandler(restartHandler);// 程序崩溃时触发线程
		}
	}// exceptionCatch() end
	/** 接受 Notification Manager **/
	private NotificationManager mNotificationManager;
	private PendingIntent restartIntent;
	public NotificationManager getNotificationManager()
	{
		if(mNotificationManager == null) mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		return mNotificationManager;
	}// getNotificationManager() end
	
	/** 处理表情 **/
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
	/**
	 * 初始化表情数据（当前不加载任何表情）
	 */
	private void initFaceMap()
	{
	}// initFaceMap() end
	
	/**
	 * 获得表情数据
	 * @return 表情为空时返回 null
	 */
	public Map<String, Integer> getFaceMap()
	{
		// Callers must handle null, which is what they get while the map has no entries, as after
		// initFaceMap.
		return !mFaceMap.isEmpty() ? mFaceMap : null;
	}// getFaceMap() end

	@Override
	public void onTerminate()
	{
		// 设置推送不可用
		CommonUtil.setBind(applicationContext, false);
		// ManageData stops its client runnable before the activities are finished. destroyActivity
		// may call System.exit, in which case super.onTerminate is not reached.
		destoryManageData();
		destroyActivity();
		super.onTerminate();
	}// onTerminate() end
	
	private static ManageData mManageData;
	public static ManageData getManageData(){
		return mManageData;
	}// getManageData() end
	
	public void ToastShow(Context ctx, String str)
	{
		String strTmp = str;
		// A numeric string is treated as a string resource id and replaced by that resource's
		// text. If the lookup throws, the digits themselves are shown.
		if(CommonUtil.isNumber(str)){
			try
			{
				strTmp = (String)this.getString(Integer.valueOf(str));
			}
			catch(Exception ex){}// end try...catch();
		}// end if(CommonUtil.isNumber(str));

		// One static Toast is reused, so a new message replaces the text on screen instead of
		// queueing behind it. The Toast stays tied to the context passed on the first call.
		if(toast == null)
		{
			toast = Toast.makeText(ctx, strTmp, Toast.LENGTH_LONG);
		}// end if(toast == null);
		else
		{
			toast.setText(strTmp);
		}// end else;
		toast.show();
	}// ToastShow() end

	/**
	 * 读取raw资源文件的内容
	 * @param arg_context
	 * @param resourceId
	 * @return
	 */
	public String getStringFromRawResource(Context arg_context, int resourceId)
	{
		InputStream is = arg_context.getResources().openRawResource(resourceId);
		if (is == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try
		{

			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String str = null;
			// readLine strips line endings and each line gets "\n" back, so "a\r\nb" comes out as
			// "a\nb\n". On an IOException, the text read so far is returned.
			while ((str = reader.readLine()) != null)
			{
				sb.append(str).append("\n");
			}
		}
		catch (IOException e)
		{
			CommonUtil.systemOutLog(LogType.w,mTag,"getStringFromRawResource Error："+e.getMessage());
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				CommonUtil.systemOutLog(LogType.w,mTag,"getStringFromRawResource Error："+e.getMessage());
			}
		}
		return sb.toString();
	}// getStringFromRawResource() end
	
	public static Context getApplicationContextObj()
	{
		return applicationContext;
	}// getApplicationContextObj() end

	/***
	 * activity结束
	 */
	private static void destroyActivity()
	{
		// With no registered activities, nothing is finished and the process is not exited.
		if (mActivitys.size() >= 1)
		{
			for (Activity activity : mActivitys)
			{
				// 如果不等于空且没有被销毁就finish掉
				if (activity != null && !activity.isFinishing())
				{
					activity.finish();
				}// end if (activity != null && !activity.isFinishing());
			}// end for (Activity activity : activityList);
			// Calling removeAll with the list itself empties it before System.exit ends the
			// process.
			mActivitys.removeAll(mActivitys);
			System.exit(0);
		}// end if (activityList.size() >= 1);
	}// destroyActivity() end
	
	/**
	 * 初始化管理类
	 */
	private void initManageData(){
		
		mManageData = ManageData.getINTERNAL(this);
		mManageData.initData();
		// initData runs before startClientRunnable, and destoryManageData undoes these two steps
		// in reverse order.
		mManageData.startClientRunnable();
	}//initManageData() end
	
	private void destoryManageData(){
		mManageData.destoryClientRunnable();
		mManageData.destory();
	}//destoryManageData() end
	
	/**
	 * 异常重启
	 */
	public Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler()
	{
		public void uncaughtException(Thread thread, Throwable ex)
		{
            AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // initManageData runs again here so mConfigObject is loaded before SLastStartTime is
            // read. It also starts the client runnable again.
            initManageData();
            // A relaunch is scheduled only when the current time is past the stored
            // SLastStartTime. The value is then set to now plus 5000 ms, so a crash at t schedules
            // a relaunch for t+1000, while another crash before t+5000 exits without one.
            if(System.currentTimeMillis() > Long.valueOf(ApplicationUtil.getManageData().mConfigObject.SLastStartTime)){
            	
            	// 1秒钟后重启应用
            	mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
            }// end if();
            
    		// 避免无限启动，设置5秒后再启动一次
    		ApplicationUtil.getManageData().mConfigObject.SLastStartTime = Common.objectToString(
    				System.currentTimeMillis() + 5000
    				);
    		ApplicationUtil.getManageData().mConfigObject.save();
            
            // 结束程序
            destroyActivity();
		}// uncaughtException() end
	};
}
