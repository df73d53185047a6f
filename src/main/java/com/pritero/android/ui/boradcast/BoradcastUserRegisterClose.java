/*
 * Receiver that finishes the receiving context, which must be an Activity, then passes the intent
 * to any listener.
 */
package com.pritero.android.ui.boradcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 注册成功后，执行注册拓展项关闭，注册类型关闭，登录类型关闭动作
 * 
 * 
 */
public class BoradcastUserRegisterClose extends BoradcastBase {
	@Override
	public void onReceive(Context context, Intent intent) {
		((Activity) context).finish();
		if (listen != null)
			listen.onReceiveListen(intent);
	}
}
