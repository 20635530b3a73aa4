/*
 * Holds one order as read from the server, with every field a string, and keeps the public cd
 * countdown text in step with them. The end-time and server-time setters both call fillCd, so cd
 * is right whichever of the two is set last.
 */
package com.garvoto.net;

import com.garvoto.util.Countdown;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 一条订单。cd 是倒计时文本：结束时间减去服务器时间，在读入订单时填好，没有结束时间时为 ""。
 */
public class Order_net {

	private String r_id;
	private String order_status;
	private String phone;
	private String hours;
	private String discount;
	private String listentime;
	private String parentname;
	private String servertime;
	private String endtime;

	public String cd = "";

	public String getR_id() {
		return r_id;
	}

	public void setR_id(String r_id) {
		this.r_id = r_id;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getListentime() {
		return listentime;
	}

	public void setListentime(String listentime) {
		this.listentime = listentime;
	}

	public String getParentname() {
		return parentname;
	}

	public void setParentname(String parentname) {
		this.parentname = parentname;
	}

	public String getServertime() {
		return servertime;
	}

	public void setServertime(String servertime) {
		this.servertime = servertime;
		// cd is worked out again on every set, so the order in which the two times arrive does not
		// matter. While only one of them is set, cd stays empty.
		fillCd();
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
		fillCd();
	}

	/** Both times are "yyyy-MM-dd HH:mm:ss"; a past end time counts down from zero. */
	private void fillCd() {
		if (endtime == null || endtime.equals("") || servertime == null) {
			cd = "";
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			// One formatter parses both strings, so the difference is in milliseconds. For
			// example, an end time 90 seconds after the server time gives 90000, while one 90
			// seconds before gives -90000, which the next line clamps to 0.
			long remain = format.parse(endtime).getTime() - format.parse(servertime).getTime();
			cd = Countdown.formatterTime1(Math.max(remain, 0));
		} catch (ParseException e) {
			// A time that does not match the pattern leaves cd empty instead of throwing.
			cd = "";
		}
	}
}
