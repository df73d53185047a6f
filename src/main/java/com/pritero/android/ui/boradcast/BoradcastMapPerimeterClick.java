/*
 * Receiver that passes each received intent on to its listener; when the listener is null the
 * intent is dropped.
 */
package com.pritero.android.ui.boradcast;

import android.content.Context;
import android.content.Intent;

/**
 * 地图界面，周边的监听
 * 
 * 
 */
public class BoradcastMapPerimeterClick extends BoradcastBase {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listen != null) {
            listen.onReceiveListen(intent);
        }
    }
}
