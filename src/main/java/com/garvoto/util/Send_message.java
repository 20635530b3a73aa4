/*
 * Declares one no-argument callback, send_msg, for other modules to implement.
 */
package com.garvoto.util;

//通过这个接口文件实现，回发消息的通知，对接其他模块
public interface Send_message {
	public void send_msg();
}
