/*
 * Reply holder whose result is one NewMessage object, null until the reply sets it.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of messagecount/.
 */
public class NewMessageBean extends Resp {

	private NewMessage result;

	public NewMessage getResult() {
		return result;
	}

	public void setResult(NewMessage result) {
		this.result = result;
	}
}
