package com.jalnedex;

/**
 * Game constants and the server address; the address comes from the jalnedex.server setting.
 */
public class Common {
	public static final int APP_ID = 1;
	public static final int CHANNEL = 1; // huawei
	public static final int STORE_TYPE = 1;
	public static final int EXIT_TYPE = 0;

	public static String getNoticeAddr() {
		// The setting is read on every call, so a value set after start still applies; without it
		// the port is 8090 on localhost.
		return System.getProperty("jalnedex.server", "http://localhost:8090") + "/notice";
	}
}
