/*
 * Holds the JPush message permission name as a string constant.
 */
package com.garvoto.sjtujj;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.garvoto.sjtujj.permission.JPUSH_MESSAGE";
	}
}
