/*
 * Exception raised when JSON data from the server cannot be parsed, built from a message only.
 */
package net.zalvavik.appcommons.error;

import net.zalvavik.android.lib.util.commons.CommException;

/**
 * 解析服务器端Json包数据时异常的定义
 *
 */
public class CommParseException extends CommException {
	private static final long serialVersionUID = 1L;
	
	public CommParseException (String msg) {
		super(msg);
	}
}
