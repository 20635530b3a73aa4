package com.garvoto.util;

/**
 * 服务器地址和页面间共享的标志
 */
public class NewMyPath {

	/** 订单列表（参数 type） */
	public static final String order_path = "https://www.server.example/TeacherCenterInterface/orderList";
	/** 订单的上课记录（参数 rid） */
	public static final String getDemandClass_path = "https://www.server.example/TeacherCenterInterface/getDemandClass";
	/** 帮助页面（POST 参数 id，返回 HTML） */
	public static final String helpinfo_path = "https://www.server.example/TeacherCenterInterface/helpInfo";
	/** “我的”里帮助页面的 id */
	public static final String help_id = "1";

	/** 家吧需要重新加载（发布、回复或点赞之后） */
	public static boolean isRelease = false;
	/** 家吧只需刷新当前列表 */
	public static boolean isRefresh = false;
}
