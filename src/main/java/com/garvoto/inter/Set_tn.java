package com.garvoto.inter;

/**
 * 设置订单页“预约”角标
 */
public interface Set_tn {

	/**
	 * "0" hides the badge; any other count shows it.
	 */
	public void set(String stat);
}
