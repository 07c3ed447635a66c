package com.jalnedex;

import android.app.Activity;

/**
 * 平台服务: holds the activity for the platform calls, as AppHandler holds its context.
 */
public class PlatformSDK {
	/**
	 * This is static, so each new instance replaces the activity seen by every instance.
	 */
	private static Activity mActivity = null;

	public PlatformSDK(Activity activity) {
		mActivity = activity;
	}
}
