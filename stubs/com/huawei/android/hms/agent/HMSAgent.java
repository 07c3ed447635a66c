// Stand-in for Huawei HMS: behaves as on a phone without HMS (connect fails, no update, no float window).
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;

public final class HMSAgent {
	public static final int NO_HMS = -1;

	public static void connect(Activity activity, ConnectHandler handler) {
		handler.onConnect(NO_HMS);
	}

	public static void checkUpdate(Activity activity) {
	}

	public static final class Game {
		public static void showFloatWindow(Activity activity) {
		}

		public static void hideFloatWindow(Activity activity) {
		}
	}
}
