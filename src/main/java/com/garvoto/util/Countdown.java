package com.garvoto.util;

import java.util.Locale;

/**
 * 倒计时文本 "时:分:秒" 与毫秒的互相转换
 */
public class Countdown {

	/** 3725000 ms gives "01:02:05"; hours may pass 99. */
	public static String formatterTime1(long ms) {
		long second = ms / 1000;
		return String.format(Locale.CHINA, "%02d:%02d:%02d", second / 3600, second / 60 % 60, second % 60);
	}

	/** The inverse of formatterTime1: "01:02:05" gives 3725000. */
	public static long formatterTime4(String text) {
		String[] part = text.split(":");
		return ((Long.parseLong(part[0]) * 60 + Long.parseLong(part[1])) * 60 + Long.parseLong(part[2])) * 1000;
	}
}
