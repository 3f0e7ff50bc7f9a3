/*
 * Describes a page to open: title, url, type and action strings, plus two flags, showback for a
 * back button and refresh. It is Serializable so it can go into a fragment's argument Bundle, and
 * every field must stay serializable for that to keep working. It does not extend ActionBean, so
 * it declares its own action and type fields.
 */
package net.zalvavik.model;

import java.io.Serializable;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The "loadpage" page action: the page to open (title, url, type, back button, refresh);
 * passed to fragments as the "bean" argument.
 */
public class PageJumpBean implements BaseType, Serializable {

	/**
	 * Keeps the serialized form stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String url;
	private String type;
	/**
	 * Both flags are false unless they are set.
	 */
	private boolean showback;
	private boolean refresh;
	private String action;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public boolean isShowback() {
		return showback;
	}

	public void setShowback(boolean showback) {
		this.showback = showback;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
