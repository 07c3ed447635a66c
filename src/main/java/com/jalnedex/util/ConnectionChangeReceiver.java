/*
 * Logs every broadcast it gets and, for a connectivity change, whether NetUtil finds a connected
 * active network; it keeps no state and acts on nothing else.
 */
package com.jalnedex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

// 网络变化与亮屏/锁屏
public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i("ConnectionChange", action);
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			Log.i("ConnectionChange", "connected:" + NetUtil.isNetworkConnected(context));
		}
	}
}
