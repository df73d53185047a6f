package com.pritero.android.ui.boradcast;

import android.content.BroadcastReceiver;

/**
 * 广播，全局类，基类
 * 
 * 
 */
public abstract class BoradcastBase extends BroadcastReceiver {
	/**
	 * 监听解耦模式接口对象
	 */
	protected IBoradcastListen listen;
}
