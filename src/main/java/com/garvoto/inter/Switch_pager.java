/*
 * One-method callback that hands implementers an int tab index.
 */
package com.garvoto.inter;

/**
 * 切换tab
 */
public interface Switch_pager {

	public void switch_pager(int index);
}
