/*
 * Receiver that forwards each received intent to its listener, if one is set, and otherwise does
 * nothing.
 */
package com.pritero.android.ui.boradcast;

import android.content.Context;
import android.content.Intent;

/**
 * 获取商家详细信息的广播，全局类，业务信息更新
 * 
 * 
 */
public class BoradcastBusinessInfoUpdate extends BoradcastBase {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (listen != null)
			listen.onReceiveListen(intent);
	}
}
