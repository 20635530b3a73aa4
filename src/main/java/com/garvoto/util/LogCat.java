package com.garvoto.util;

import android.util.Log;

/**
 * 日志，isDebug 为 false 时不输出
 */
public class LogCat {

	/**
	 * This switch is public and mutable; setting it false silences all three methods from then on.
	 */
	public static boolean isDebug = true;

	public static void E(String tag, String msg) {
		if (isDebug)
			Log.e(tag, msg);
	}

	public static void D(String tag, String msg) {
		if (isDebug)
			Log.d(tag, msg);
	}

	public static void I(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}
}
