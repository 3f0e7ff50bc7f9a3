/*
 * Reply holder that keeps result as a single string; nothing here parses it into fields.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of call/; result as raw text.
 */
public class SayHelloToOneBean extends Resp {

	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
