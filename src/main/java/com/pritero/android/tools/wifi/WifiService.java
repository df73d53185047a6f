/*
 * Background service that, after wifi connects, probes a URL built from the gateway IP a limited
 * number of times and then notifies the user once. createTimer schedules a TimerTask every 60 s.
 * Each run starts a WifiRunnable fetch, sleeps 5 s and then takes its shared result. When a
 * response contains the expected auth host, sendMsgToClient posts a notification if the app is not
 * in front. sendNotification then starts WifiPostUidRunnable, whose result comes back through
 * myHandler, which retries on failure. All state is static and shared between the receiver, the
 * timer thread and the handler.
 */
package com.pritero.android.tools.wifi;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.tools.pushmsg.PushMessageReceiver;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.activity.TczssActivity;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.android.ui.util.Constants;
import com.pritero.util.Common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取wifi链接服务
 * 
 * 
 */
public class WifiService extends Service
{

	
	/**
	 * Counts timer runs and is reset to 1 with each new Timer. Once it exceeds mMaxNumber the task
	 * cancels itself, so runs 1 through 6 check and run 7 stops.
	 */
	protected static int mNumber;
	private static WifiPostUidRunnable mWifiPostUidRunnable;
	/**
	 * True while a uid post is outstanding. It is cleared by myHandler, or at once when the user
	 * is not eligible.
	 */
	private static boolean mWifiPostUidRunnableLock;
	private static int delay = 1000; // 实现定时器需要同步的代码的休眠时间(1s)
	private static int period = 60000; // 每60s执行一次
	private static ActivityManager activityManager;
	private static Timer timer;
	private static TimerTask pushTask;
	private static WifiRunnable mWifiRunnable;
	private static Intent messageIntent;
	private static Long mCurTime;
	private static int mMaxNumber=6;
	/**
	 * Counts failed uid posts. Failures 1 to 5 trigger a retry and the sixth does not, because the
	 * check runs before the increment.
	 */
	private static int mPostNum=1;
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// 初始化震动
		if (BaseActivity.vibrator == null) {
			BaseActivity.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		// The receiver also calls createTimer; the null check there keeps a second Timer from
		// being made while one is live.
		createTimer();
		super.onCreate();
	}
	public static void createTimer(){
		
		createTask();
		// Counters reset only when no Timer exists, so a call during an active cycle leaves that
		// cycle unchanged.
		if (timer == null) {
			timer = new Timer(true);
			mNumber=1;
			mPostNum=1;
			timer.schedule(pushTask, delay, period);
			
		}
	}
	private static void createTask(){
		if(pushTask==null){
			pushTask = new TimerTask() {
				@Override
				public void run() {
					
					// Stopping nulls pushTask and timer together, so the next createTimer builds a
					// fresh task, because a cancelled TimerTask cannot be scheduled again.
					if(mNumber>mMaxNumber){
						if (pushTask != null) {
							pushTask.cancel();
							pushTask = null;
							timer = null;
						}
					}else{
						CommonUtil.systemOutLog(CommonUtil.LogType.i, "==========>>", String.valueOf(mNumber));
						mNumber++;
						// The gateway is probed only when this helper returns 2; any other result
						// just uses up one of the runs.
						if(CommonUtil.isWifiOrMoblie(ApplicationUtil.getInstance().getBaseContext())==2){
							String msg = getBackContent();
							// Any non-null body ends polling, even one without the auth host, so a
							// notice is tried only on the first run that gets a response.
							if(msg!=null){
								CommonUtil.systemOutLog(CommonUtil.LogType.i, "==>>>>>>>>>", String.valueOf(msg));
								if (pushTask != null) {
									pushTask.cancel();
									pushTask = null;
									timer = null;
								}

								if(msg.contains("auth.service.example")){
									sendMsgToClient();
								}
								
							}
						}
						
					}
				}
	        };
		}
	}
	/**
	 * If the fetch has not finished within the 5 s wait, this returns null and polling goes on.
	 * The late result stays in mContent and is picked up by a later run.
	 */
	private static String getBackContent(){
		getWifiContent();
		try
		{
			// Fixed 5 s wait matching the WifiRunnable timeout; the content is cleared once read so
			// it is never returned twice.
			Thread.sleep(5000);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		String msg = WifiRunnable.mContent;
		WifiRunnable.mContent = null;
		return msg;
	}
	private static void getWifiContent(){
		// A run skips starting a fetch while the previous one is still in progress.
		if(!WifiRunnable.mRunLock){
			String gatewayIp = WifiCheckWireLess.getGateWayIp(ApplicationUtil.getInstance().getBaseContext());
			if (CommonUtil.strIsNull(gatewayIp)) {
				return ;
			}
			// Addresses shorter than three characters are treated like an empty one.
			if(gatewayIp.length()<3){
				return ;
			}
			String url = String.format(Constants.WIFI_URL, gatewayIp);
			// One WifiRunnable is reused; only its URL changes between fetches.
			if (mWifiRunnable == null) {
				mWifiRunnable = new WifiRunnable();
			}
			mWifiRunnable.mUrl=url;
			new Thread(mWifiRunnable).start();
		}
	}
	/**
	 * 发送通知
	 */
	protected static void sendMsgToClient()
	{
		// A notice goes out only when the app's package is not the base of the top task and
		// PushMessageReceiver.ehList is empty.
		if (!isPre()&&PushMessageReceiver.ehList.size()<1)
		{
			messageIntent = new Intent();
			sendNotification(messageIntent);
		}
	}

	private static boolean isPre()
	{
		// Depends on activityManager, which is set in onCreate, so the service must have been
		// created first.
		ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
		return runningTaskInfo.baseActivity.getPackageName().equals(ApplicationUtil.getInstance().getBaseContext().getPackageName());

	}

	private static void sendNotification(Intent messageIntent)
	{
		// mNoticeWifi is one-shot: it is cleared and saved before posting, and WifiReceiver sets
		// it again on the next wifi connect.
		if (ManageData.mConfigObject.mNoticeWifi)
		{
			ManageData.mConfigObject.mNoticeWifi = false;
			ManageData.mConfigObject.save();
			mCurTime = System.currentTimeMillis();
			ApplicationUtil application = ApplicationUtil.getInstance();
			int icon = R.drawable.logo;
			CharSequence tickerText = "已连上同城免费wifi: 用“现金券”享会员价；到店支付，真方便！";
			long when = System.currentTimeMillis();
			String sendContentText = "用“现金券”享会员价；到店支付，真方便！";

			Notification notification = new Notification(icon, tickerText, when);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;// 清除按钮，点击之后通知就会消失
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// Sound and vibration are added only when no time is stored or now is past it. Because
			// mLastMsgTime is saved as now + 3000 ms, a notice within 3 s of the previous one
			// stays silent.
			if (CommonUtil.strIsNull(ManageData.mConfigObject.mLastMsgTime) || (!CommonUtil.strIsNull(ManageData.mConfigObject.mLastMsgTime) && mCurTime > Long.valueOf(ManageData.mConfigObject.mLastMsgTime)))
			{
				// 震动频率
				BaseActivity.vibrator.vibrate(500);
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			notification.defaults |= Notification.DEFAULT_LIGHTS; // 使用默认闪光
			notification.ledARGB = Color.GREEN;// 灯光设置为绿色
			notification.ledOnMS = 300;// 亮的时间
			notification.ledOffMS = 5000;// 灭的时间
			notification.contentView = null;
			Intent intent = new Intent(application, TczssActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// Request code 0 with FLAG_UPDATE_CURRENT makes repeated notices reuse one
			// PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(ApplicationUtil.getInstance(), "已连上同城免费wifi", sendContentText, contentIntent);

			ManageData.mConfigObject.mLastMsgTime = Common.objectToString(mCurTime + 3000);
			ManageData.mConfigObject.save();
			// 通过通知管理器把通知发送出去
			application.getNotificationManager().notify(0, notification);
			// The uid post is started only after a notice has been shown.
			startWifiPostUidRunnable();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * 发送用户id开始
	 */
	public static void startWifiPostUidRunnable() {
		if (CommonUtil.isWifiOrMoblie(ApplicationUtil.getInstance().getBaseContext()) == 2 
				&& !mWifiPostUidRunnableLock) {
			
			mWifiPostUidRunnableLock = true;

			if (mWifiPostUidRunnable == null) {
				mWifiPostUidRunnable = new WifiPostUidRunnable();
			}
			// 如果已登陆，则发送用户id
			if (ManageData.mConfigObject.bIsLogin && ManageData.mConfigObject.sLoginId>=1
					&& ManageData.mConfigObject.iLoginType == 1) {
				
				// Only a logged-in user with login type 1 and an id of at least 1 is posted;
				// otherwise the lock is released at once.
				mWifiPostUidRunnable.mUid = ManageData.mConfigObject.sLoginId;
				mWifiPostUidRunnable.mTime=String.valueOf(System.currentTimeMillis());
				new Thread(mWifiPostUidRunnable).start();
				
			}else{
				mWifiPostUidRunnableLock = false;
			}
		} 
	}
	/**
	 * post发送返回事件
	 */
	public static Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The lock is released first so that the failure branch can call
			// startWifiPostUidRunnable again.
			mWifiPostUidRunnableLock = false;
			switch (msg.what) {
				case 1 :
					if(msg.obj.equals("1")){
						
						CommonUtil.systemOutLog(CommonUtil.LogType.i, "------------>", "发送用户id成功");
					}
					break;
				case 0 :
					CommonUtil.systemOutLog(CommonUtil.LogType.i, "===========>", "发送用户id失败");
					if(mPostNum<mMaxNumber){
						startWifiPostUidRunnable();
					}
					CommonUtil.systemOutLog(CommonUtil.LogType.i, "mPostNum===========>", mPostNum+"  ");
					mPostNum++;
					break;
			}
		}
	};
}
