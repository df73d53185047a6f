/*
 * Stand-in for the Baidu push service (PushManager), written for this project from its callers;
 * not the real library. No server: what the service would push arrives as broadcasts to this
 * app's package, actions and extras as FrontiaPushMessageReceiver reads them.
 * - startWork binds at once: the receiver's onBind gets error code 0 with ids made from the api
 *   key, or error code 30602 (no api key) when the key is empty.
 * - deliverMessage(context, message, customContent), for tests, hands a pass-through message to
 *   the receiver's onMessage as the service would.
 * Like every broadcast, they arrive once the main looper runs.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

public class PushManager {

	/**
	 * loginType is ignored and every call is handled as an api-key bind, unlike the Baidu SDK,
	 * which reads the third argument according to the login type.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
		if (apiKey == null || apiKey.length() == 0) {
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 30602);
		} else {
			// The ids are the key's hashCode in hex behind a prefix, so one key always gives the
			// same ids, unlike the Baidu service, which gets them from its server.
			String id = Integer.toHexString(apiKey.hashCode());
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, "app" + id);
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, "user" + id);
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, "channel" + id);
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		}
		send(context, intent);
	}

	public static void deliverMessage(Context context, String message, String customContent) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_MESSAGE, message);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
		send(context, intent);
	}

	private static void send(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
