package com.jalnedex.util;

/**
 * Calls into the game's native library.
 */
public class JNIHelper {
	/**
	 * Implemented in the native library, which must be loaded before the first call.
	 */
	public static native void showNotice(String msg);
}
