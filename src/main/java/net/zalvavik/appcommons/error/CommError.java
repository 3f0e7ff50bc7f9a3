/*
 * Checked exception for errors met while exchanging data with the server, built from a message.
 */
package net.zalvavik.appcommons.error;

import net.zalvavik.android.lib.util.commons.CommException;

/**
 * @function 与服务器交互过程中错误的定义 
 *
 */
public class CommError extends CommException{
	private static final long serialVersionUID = 1L;
	
	public CommError(String error) {
		super(error);
	}
}
