package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The "download" page action: url opened in the browser.
 */
public class DownBean implements BaseType {

	private String action;
	private String type;
	private String url;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
