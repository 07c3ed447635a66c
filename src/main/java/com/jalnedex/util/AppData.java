package com.jalnedex.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.jalnedex.AppActivity;
import com.jalnedex.BuildConfig;
import com.jalnedex.Common;

/**
 * The game's and the device's identity sent with every request to the server.
 */
public class AppData {
	private static AppData appData;

	/**
	 * Lazy and unsynchronized; the instance holds no fields, so a race that builds two gives the
	 * same answers.
	 */
	public static AppData getInstance() {
		if (appData == null) {
			appData = new AppData();
		}
		return appData;
	}

	public int getAid() {
		return Common.APP_ID;
	}

	public int getCh() {
		return Common.CHANNEL;
	}

	public int getVer() {
		return BuildConfig.VERSION_CODE;
	}

	public String getVerName() {
		return BuildConfig.VERSION_NAME;
	}

	// 设备号: the IMEI where the phone lets the app read it, else ANDROID_ID
	@SuppressWarnings("deprecation")
	public String getDid() {
		Context context = AppActivity.sharedInstance;
		try {
			String imei = AppUtil.telephony(context).getDeviceId();
			// A null IMEI falls through to ANDROID_ID, the same as a refused permission.
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			Log.w("AppData", "no IMEI: " + e);
		}
		// This runs only when the IMEI is null or refused, so the returned id changes kind with
		// the permission.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
