/*
 * One-method callback; callers pass an int type to implementers.
 */
package com.garvoto.inter;

/**
 * 切换tab2展现方式
 */
public interface Change_type {

	public void change_type_t2(int type);
}
