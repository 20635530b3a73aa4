/*
 * Static helpers for sending the user back to login, formatting numeric strings to two decimals,
 * and shortening filter labels for display.
 */
package com.garvoto.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garvoto.sjtujj.LoginActivity;

import java.text.DecimalFormat;

public class Myutil {
	public static void re_login(Context context)
	{
		Toast.makeText(context, "请重新登陆", Toast.LENGTH_LONG).show();
		DB.setSessionid(context, null);
		Intent intent=new Intent(context, LoginActivity.class);
		// CLEAR_TOP finishes any activities above an existing LoginActivity in the task instead of
		// stacking another copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	public static String add_dot(String s)
	{
		DecimalFormat df = new DecimalFormat("#.00");
		double d=Double.parseDouble(s);
		String tmp=df.format(d);
		// The pattern "#.00" drops a zero integer part, so "0.5" formats as ".50" and the prefix
		// turns it into "0.50"; non-numeric input throws NumberFormatException at parseDouble.
		if(tmp.charAt(0)=='.')
			tmp="0"+tmp;
		return tmp;
	}
	public static String screen_map(String s)
	{
		// Labels not listed here come back unchanged; many cases map to themselves, so only some
		// labels are actually shortened.
		switch(s)
		{
		case "一年级": s="小一";break;
		case "二年级": s="小二";break;
		case "三年级": s="小三";break;
		case "四年级": s="小四";break;
		case "五年级": s="小五";break;
		case "初中预备": s="预备";break;
		case "初一": s="初一";break;
		case "初二": s="初二";break;
		case "初三": s="初三";break;
		case "高一": s="高一";break;
		case "高二": s="高二";break;
		case "高三": s="高三";break;
		case "幼儿": s="幼儿";break;
		case "成人": s="成人";break;
		case "语文": s="语文";break;
		case "数学": s="数学";break;
		case "英语": s="英语";break;
		case "物理": s="物理";break;
		case "化学": s="化学";break;
		case "生物": s="生物";break;
		case "历史": s="历史";break;
		case "地理": s="地理";break;
		case "政治": s="政治";break;
		case "全部": s="全部";break;
		case "其他": s="其他";break;
		case "高等数学": s="高数";break;
		case "线性代数": s="线代";break;
		case "概率统计": s="概统";break;
		case "大学物理": s="大物";break;
		case "大学英语": s="大英";break;
		case "加价排序": s="加价";break;
		case "最新排序": s="最新";break;
		case "距离排序": s="距离";break;
		case "手机定位": s="手机";break;
		case "校区定位": s="校区";break;
		}
		return s;
	}
}
