/*
 * Converts dp to whole pixels at the screen density, rounding half up: 30 dp at density 2.75 gives
 * 83.
 */
package com.garvoto.sjtujj.util;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public final class DentisyUtil {

	/** dp to pixels, rounded. */
	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
