/*
 * Wraps an order list reply: the orders plus two counts kept as strings. getLists returns an empty
 * array rather than null, so callers can loop over it without a null check.
 */
package com.garvoto.net;

/**订单列表：订单、未服务数（appointcount）、未读评价数（unread）*/
public class T2_order {

	private Order_net[] lists;
	private String appointcount;
	private String unread;

	public Order_net[] getLists() {
		return lists == null ? new Order_net[0] : lists;
	}

	public void setLists(Order_net[] lists) {
		this.lists = lists;
	}

	public String getAppointcount() {
		return appointcount;
	}

	public void setAppointcount(String appointcount) {
		this.appointcount = appointcount;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}
}
