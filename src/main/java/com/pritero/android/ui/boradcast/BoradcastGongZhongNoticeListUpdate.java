/*
 * Receiver that hands each received intent to the attached listener and ignores it when none is
 * set.
 */
package com.pritero.android.ui.boradcast;

import android.content.Context;
import android.content.Intent;

/**
 * 公众界面，执行界面刷新
 * 
 * 
 */
public class BoradcastGongZhongNoticeListUpdate extends BoradcastBase {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (listen != null)
			listen.onReceiveListen(intent);
	}
}
