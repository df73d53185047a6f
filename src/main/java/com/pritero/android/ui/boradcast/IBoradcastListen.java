package com.pritero.android.ui.boradcast;

import android.content.Intent;

/**
 * 广播监听器
 * 
 * 
 */
public abstract class IBoradcastListen {
	/**
	 * 获取解耦模式，监听器
	 * 
	 * @param intent
	 *            返回信息
	 */
	public abstract void onReceiveListen(Intent intent);
}
