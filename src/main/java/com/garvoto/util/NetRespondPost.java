/*
 * Callback pair that receives either a network response string or notice of a failure.
 */
package com.garvoto.util;

public interface NetRespondPost {
	public void netWorkOk(String s);
	public void netWorkError();
}
