/*
 * Holds the notice text, the url it leads to and its icon, all as strings. Because content is ""
 * when nothing is new, the object can be present with nothing to show, so check content for
 * emptiness.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The notice of messagecount_new.jsp: content ("" when nothing is new), url, icon.
 */
public class ClientNotification implements BaseType {

	private String content;
	private String url;
	private String icon;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
