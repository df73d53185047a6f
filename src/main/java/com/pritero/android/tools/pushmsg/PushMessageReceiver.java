/*
 * Handles Frontia push callbacks, records bind state and turns each pass-through message into a
 * MsgObject that PushMsgModel stores. When any EventHandler sits in the static ehList, the message
 * goes to those handlers instead of the status bar; otherwise showNotify filters it by sMsgType,
 * city, member type and login. setTurnActivity asks BaseActivity for a target screen before
 * pushTheMsg posts a notification. Sound and vibration are throttled through mLastMsgTime in the
 * shared ManageData config, which each posted notification moves 30 seconds ahead.
 */
package com.pritero.android.tools.pushmsg;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.pritero.android.R;
import com.pritero.android.data.ManageData;
import com.pritero.android.ui.activity.BaseActivity;
import com.pritero.android.ui.util.ApplicationUtil;
import com.pritero.android.ui.util.CommonUtil;
import com.pritero.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	
	public final static String TAG = PushMessageReceiver.class.getSimpleName();
	/**
	 * Static, so shared by every receiver instance; while it is non-empty no notification is
	 * posted.
	 */
	public  static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();
	/**
	 * Time in milliseconds of the notification being built, also the base for the next
	 * quiet-period end.
	 */
	private Long mCurTime;
	
    @Override    
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {    
        String responseString = "onBind errorCode=" + errorCode + " appid=" + appid   
                + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;    
        CommonUtil.systemOutLog(CommonUtil.LogType.i, TAG, responseString);    
        // Only errorCode 0 changes the stored bind flag; failures are only logged.
        if (errorCode == 0) {    
            // 绑定成功     
        	CommonUtil.setBind(context, true);
        }    
    }    

    @Override    
    public void onMessage(Context context, String message, String customContentString) {    
        String messageString = "透传消息 message=\"" + message  + "\" customContentString=" + customContentString;//此处只接收透传消息
        CommonUtil.systemOutLog(CommonUtil.LogType.i, TAG, messageString);    

        //自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值    
        if (!TextUtils.isEmpty(customContentString)) {    
            JSONObject customJson = null;    
            try {    
                customJson = new JSONObject(customContentString);    
                String myvalue = null;    
                if (!customJson.isNull("mykey")) {    
                    myvalue = customJson.getString("mykey");    
                }    
            } catch (JSONException e) {    
                e.printStackTrace();    
            }    
        }

         // The message body, not the custom content, is what gets parsed and dispatched.
         checkMsg(message);
    }    

    @Override    
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {    
    }    

    @Override    
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {    
    }    

    @Override    
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {    
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags   
                + " failTags=" + failTags + " requestId=" + requestId;    
        Log.d(TAG, responseString);    
    }    
  
    @Override    
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {    
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;    
        CommonUtil.systemOutLog(CommonUtil.LogType.i, TAG, responseString);    
    }    

    @Override    
    public void onUnbind(Context context, int errorCode, String requestId) {    
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;    
        CommonUtil.systemOutLog(CommonUtil.LogType.i, TAG, responseString);    
        if (errorCode == 0) {    
            // 解绑定成功     
        	CommonUtil.setBind(context, false);
        }    
    } 
    
    /**
     * checkMsg calls only onMessage, once per registered handler in list order.
     */
    public interface EventHandler {
        void onBind(String method, int errorCode, String content);

        void onNotify(String title, String content);

        void onMessage(MsgObject msg);

        void onNetChange(boolean netChange);
    }
    
	/**
	 * 检查推送消息
	 * @param message
	 */
	private void checkMsg(String message) {
		// getMsgObjet stores the message before dispatch, so it is saved whether handlers take it
		// or a notification follows; unparseable JSON yields null, which handlers receive as is
		// and showNotify ignores.
		if(message!=null){
			final MsgObject msgobj  = getMsgObjet(message);
			CommonUtil.systemOutLog(CommonUtil.LogType.i, "=================>", ehList.size()+"");

		if(ehList.size()>0){
			for (int i = 0; i < ehList.size(); i++)
				ehList.get(i).onMessage(msgobj);
			}else{
				showNotify(msgobj);
			}
		}
	}
	
	/**
	 * 获得实体对象
	 * @param str
	 * @return
	 */
	private static MsgObject getMsgObjet(String str) {
		JSONObject jsonContent = null;
		try {
			jsonContent = new JSONObject(str);
		} catch (JSONException e) {

		}

		if (jsonContent == null) {
			return null;
		}
		
		// Each field is read through CommonUtil.getJsonObject and converted by Common; sIsNew and
		// sActivty are left unset here.
		MsgObject msg = new MsgObject();
		msg.sId = Common.objectToInteger(CommonUtil.getJsonObject("id",jsonContent));
		msg.sInfoId = Common.objectToInteger(CommonUtil.getJsonObject("infoid",jsonContent));
		msg.sTitle =  Common.objectToString(CommonUtil.getJsonObject("title",jsonContent));
		msg.sContent = Common.objectToString(CommonUtil.getJsonObject("content",jsonContent));
		msg.sType = Common.objectToInteger(CommonUtil.getJsonObject("type",jsonContent));
		msg.sCity = Common.objectToString(CommonUtil.getJsonObject("cityname",jsonContent));
		msg.sTime = Common.objectToString(CommonUtil.getJsonObject("time",jsonContent));
		msg.sUid  = Common.objectToString(CommonUtil.getJsonObject("revid",jsonContent));
		msg.sUtype = Common.objectToInteger(CommonUtil.getJsonObject("revtype",jsonContent));
		msg.sMsgType = Common.objectToInteger(CommonUtil.getJsonObject("msgtype",jsonContent));
		PushMsgModel.addMsg(msg);
		return msg;
	}
	
	/**
	 * 讲所有的一个'转化为两个‘
	 * @param str
	 * @return
	 */
    private static  String changeOneToTow(String str){
    	// Doubles each single quote, the SQL string-literal escape: it's becomes it''s.
    	String startStr = "";
		if (str.contains("'")) {
			//接收到的消息中包含了一个‘则将其替换为两个‘’
			startStr = str.replace("'", "''");
		} else {
			//如果没有就直接返回
			startStr = str;
		}
		return startStr;
    }

	/**
	 * 按推送类型分发通知
	 * @param msgobj
	 */
	private void showNotify(MsgObject msgobj) {
		// A positive id is required; sMsgType 0 goes straight on, 1 checks the city, 2 checks the
		// member list, and any other value posts nothing.
		if (msgobj != null && msgobj.sId >= 1) {
			switch (msgobj.sMsgType) {
			case 0:
				checkPostMsg_1(msgobj);
				break;
			case 1:
				checkPostMsg_2(msgobj);
				break;
			case 2:
				checkPostMsg_3(msgobj);
				break;
			default:
				break;
			}
		}
	}
    
	public void checkPostMsg_1(MsgObject msgobj) {
		if(msgobj!=null){
		setTurnActivity(msgobj);
		}
	}
	
	public void checkPostMsg_2(MsgObject msgobj) {
		if(msgobj!=null){
			// 考虑到市一级类型还可定位得到
			String city = ManageData.mConfigObject.gpsCity;
			if (CommonUtil.strIsNull(city)) {
				city = ManageData.mConfigObject.sCity;
			}
			if (!CommonUtil.strIsNull(city) && city.equals(msgobj.sCity)) {
				// sUtype 0 and 2 go on to setTurnActivity; 1 does too unless the type is 8 and the
				// user is not logged in with login type 1; 3 does unless the login type is 2;
				// other values stop here.
				switch (msgobj.sUtype) {
				case 0:
					setTurnActivity(msgobj);
					break;
				case 1:
					// 城市类消息只推送给已登录的会员
					if(msgobj.sType == 8){
						if (ManageData.mConfigObject.bIsLogin == true&& ManageData.mConfigObject.iLoginType == 1) {
							setTurnActivity(msgobj);
						}
					}else{
						setTurnActivity(msgobj);
					}
					break;
				case 2:
					setTurnActivity(msgobj);
					break;
				case 3:
					// 保证普通用户才能受到通知类推送
					if (ManageData.mConfigObject.iLoginType != 2) {
						setTurnActivity(msgobj);
					}
					break;
				}
				
			}
		}
		
	}
	
    public void checkPostMsg_3(MsgObject msgobj){
		// sUtype 0 reaches everyone; otherwise it must equal the current login type and the login
		// id must appear in the comma-separated sUid list.
		if(msgobj!=null){
			//接收所有
		if(msgobj.sUtype==0){
			setTurnActivity(msgobj);
			//按用户ID接收 会员ID
		}else if(msgobj.sUtype==ManageData.mConfigObject.iLoginType||msgobj.sUtype==0){
			//会员ID在接收列表中
			String uids = ","+msgobj.sUid+",";
			// Wrapping both sides in commas matches whole entries only: sUid 12,34 becomes ,12,34,
			// which contains ,34, but not ,3,.
			String uid =","+ManageData.mConfigObject.sLoginId+",";
			if(uids.contains(uid)){
			setTurnActivity(msgobj);
			}
		}
		
		}
	}
    
	private void setTurnActivity(final MsgObject msgobj) {
		if(msgobj!=null){
		// The target screen comes from BaseActivity.setMsgActivity; without a non-null sActivty
		// nothing is posted.
		MsgObject object = BaseActivity.setMsgActivity(msgobj);
		if (object != null && object.sActivty != null) {
			  pushTheMsg(object);
		}
		
		}
	}

	private void pushTheMsg(MsgObject msgobj){
		if(msgobj.sActivty!=null){
		mCurTime = System.currentTimeMillis();
		ApplicationUtil application = ApplicationUtil.getInstance();
		/**通知栏**/
		int icon =  R.drawable.logo;
        long when = System.currentTimeMillis(); 
        Notification notification = new Notification(icon, msgobj.sTitle, when);
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        // 通知栏震动 
        if(!CommonUtil.strIsNull(ManageData.mConfigObject.mLastMsgTime)&&mCurTime > Long.valueOf(ManageData.mConfigObject.mLastMsgTime)) {
        	// Vibration and sound are added only when a quiet-period end is stored and now is past
        	// it. Each post sets that end to now plus 30000 ms, so messages at T and at T plus 10
        	// s leave the second one silent.
        	notification.defaults |= Notification.DEFAULT_VIBRATE;
                    // 通知声音  
        	notification.defaults |= Notification.DEFAULT_SOUND; 
        }
        
        notification.defaults |= Notification.DEFAULT_LIGHTS;
    	 // Green LED blinking 300 ms on and 5000 ms off.
    	 notification.ledARGB = 0xff00ff00;  
         notification.ledOnMS = 300;  
         notification.ledOffMS = 5000;  
       
        notification.contentView = null;
        /**通知栏 end**/
         
        Intent intent = new Intent(application, msgobj.sActivty);
		// The screen gets the info id as a string and the whole MsgObject under msg; NEW_TASK is
		// set because the intent starts from the application context, outside any activity.
		intent.putExtra("id",String.valueOf(msgobj.sInfoId));
		intent.putExtra("msg", msgobj);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT means a pending intent matching an earlier one
        // is reused with the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(application, 0,  intent,  PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo( ApplicationUtil.getInstance(), msgobj.sTitle, msgobj.sContent, contentIntent);
		// The notify id groups messages: type 1 uses 0, types 2 and 3 share 1, all others use 2,
		// so a new message replaces the one shown in its group.
		switch (msgobj.sType) {
		case 1:
			ManageData.mConfigObject.mLastMsgTime = Common.objectToString(mCurTime + 30000L);
			application.getNotificationManager().notify(0, notification);
			break;
		case 2://产品、评价
		case 3:
			ManageData.mConfigObject.mLastMsgTime = Common.objectToString(mCurTime + 30000L);
			application.getNotificationManager().notify(1, notification);
			break;
		default:
			ManageData.mConfigObject.mLastMsgTime = Common.objectToString(mCurTime + 30000L);
			application.getNotificationManager().notify(2, notification);
			break;
	}
	}
}

}
