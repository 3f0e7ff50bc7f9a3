/*
 * Reply holder whose only addition to Resp is a result string, null until set.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of sendmessage/ (read by fastjson).
 */
public class SendMsgBean extends Resp {

	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
