/*
 * Receiver that relays each received intent to its listener, if one is set, and ignores it
 * otherwise.
 */
package com.pritero.android.ui.boradcast;

import android.content.Context;
import android.content.Intent;

/**
 * 本身界面，更新的广播
 * 
 * 
 */
public class BoradcastUserInfoUpdate extends BoradcastBase {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (listen != null)
			listen.onReceiveListen(intent);
	}
}
