package com.garvoto.sjtujj.util;

/**
 * 检测类
 * 
 */
public final class CheckUtil {
	@SuppressWarnings("unused")
	private static final String TAG = "CheckUtil";

	/**
	 * 检测是否为空
	 * 
	 * @param str
	 *            待检字符串
	 * @return 为空或true
	 */
	public static boolean isEmpty(String str) {
		// Only null and the zero-length string count as empty; a string of spaces is not empty.
		if (str == null || (str != null && str.equals(""))) {
			return true;
		}
		return false;
	}

	/**
	 * 检测是否为空,返回
	 * 
	 * @param str
	 *            待检字符串
	 * @return 返回空或原字符串
	 */
	public static String getString(String str) {
		return isEmpty(str) ? "" : str;
	}
}
