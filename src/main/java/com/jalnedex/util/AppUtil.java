/*
 * Static helpers over Android system services: each takes a Context, acts or reads once and keeps
 * no state. telephony is package-private, so AppData and NetUtil share its TelephonyManager
 * lookup.
 */
package com.jalnedex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

public class AppUtil {

	// 复制字符串到剪切板
	public static void copyStr(Context context, String str) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever the primary clip held; "content" is only the clip's label.
		cm.setPrimaryClip(ClipData.newPlainText("content", str));
	}

	// 拨号
	public static void dial(Context context, String number) {
		// ACTION_DIAL opens the dialer with the number filled in and places no call, e.g. "10086"
		// becomes tel:10086.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	@SuppressWarnings("deprecation")
	public static String getMAC(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}

	public static String getSIMInfo(Context context) {
		return telephony(context).getSimOperatorName();
	}

	// IMSI, "" where the phone refuses it
	public static String getImsi(Context context) {
		try {
			// Only a SecurityException becomes ""; a null from the platform is returned as it is.
			return telephony(context).getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static void doVibrate(Context context, int duration) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(duration);
	}

	static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
