/*
 * Plain bean that holds a reply's status code and text as strings. Nothing here checks or converts
 * the code, unlike AccountResBean, which turns it into a number.
 */
package net.zalvavik.appcommons.types;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * Status part of a server reply: infocode ("000000" on success) and the user text infotext.
 */
public class Resp implements BaseType {

	private String infocode;
	private String infotext;

	public String getInfocode() {
		return infocode;
	}

	public void setInfocode(String infocode) {
		this.infocode = infocode;
	}

	public String getInfotext() {
		return infotext;
	}

	public void setInfotext(String infotext) {
		this.infotext = infotext;
	}
}
