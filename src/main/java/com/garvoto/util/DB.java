/*
 * Keeps the session cookie text under the key sessionid in the app's private preferences file,
 * named sjtujj.
 */
package com.garvoto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录会话（服务器返回的 Set-Cookie）
 */
public class DB {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("sjtujj", Context.MODE_PRIVATE);
	}

	public static String getSessionid(Context context) {
		return preferences(context).getString("sessionid", null);
	}

	/** null clears the session. */
	public static void setSessionid(Context context, String sessionid) {
		// commit writes synchronously and blocks its caller; MyHttpClient calls this from its
		// worker thread.
		preferences(context).edit().putString("sessionid", sessionid).commit();
	}
}
