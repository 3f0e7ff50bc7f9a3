/*
 * Page action bean holding the telephone number to dial in tel.
 */
package net.zalvavik.model;

/**
 * The "call" page action: dial tel.
 */
public class CallBean extends ActionBean {

	private String tel;

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
