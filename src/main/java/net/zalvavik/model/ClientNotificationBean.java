/*
 * Wraps the reply's result; the notice fields live in the ClientNotification held there, which is
 * null until set.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of messagecount_new.jsp.
 */
public class ClientNotificationBean extends Resp {

	private ClientNotification result;

	public ClientNotification getResult() {
		return result;
	}

	public void setResult(ClientNotification result) {
		this.result = result;
	}
}
