/*
 * Reacts to connectivity broadcasts. When wifi becomes connected, it re-enables the wifi notice
 * flag in the saved config, makes sure the wifi service is running and restarts its check timer. A
 * wifi disconnect is only logged.
 */
package com.pritero.android.tools.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pritero.android.data.ManageData;

public class WifiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			NetworkInfo ni = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (ni.getState() == NetworkInfo.State.CONNECTED
					&& ni.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.v("kevin", "wifi connected");
				
				// Setting this flag lets WifiService.sendNotification show one more notice for
				// this connection.
				ManageData.mConfigObject.mNoticeWifi = true;
				ManageData.mConfigObject.save();
				BootReceiver.start(context);
				WifiService.createTimer();
				
			} else if (ni.getState() == NetworkInfo.State.DISCONNECTED
					&& ni.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.v("kevin", "wifi disconnected");
			}
		}
	}
}
