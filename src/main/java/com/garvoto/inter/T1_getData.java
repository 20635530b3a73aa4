/*
 * One-method callback with no arguments or result, named getData.
 */
package com.garvoto.inter;

public interface T1_getData {

	public void getData();
}
