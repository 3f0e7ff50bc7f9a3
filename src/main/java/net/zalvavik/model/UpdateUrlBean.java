/*
 * Holds the update reply: infoCode, infotext, the apk url and its type, all strings. Because type
 * is a string, its 1 and 0 arrive as "1" and "0" and must be compared as text. It implements
 * BaseType directly rather than extending Resp.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * Reply of appupdate/: the apk url and type (1 downloads at once, 0 asks).
 */
public class UpdateUrlBean implements BaseType {

	private String infoCode;
	private String infotext;
	private String url;
	private String type;

	public String getInfoCode() {
		return infoCode;
	}

	public void setInfoCode(String infoCode) {
		this.infoCode = infoCode;
	}

	public String getInfotext() {
		return infotext;
	}

	public void setInfotext(String infotext) {
		this.infotext = infotext;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
