/*
 * One-method callback that passes a pager number and a status string.
 */
package com.garvoto.inter;

public interface Check_stat {

	public void check_stat(int pager_num,String stat);
}
