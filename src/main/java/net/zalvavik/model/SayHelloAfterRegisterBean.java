/*
 * Reply holder with an int status; if the reply never sets it, status is 0.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of vnication/.
 */
public class SayHelloAfterRegisterBean extends Resp {

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
