/*
 * Reply holder whose result string is the new password; the other reply fields come from Resp.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of editpassword.jsp (read by fastjson): result is the new password.
 */
public class EditPassWord extends Resp {

	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
