/*
 * Holds the action name and the url of the next page; it implements BaseType directly instead of
 * extending ActionBean, so it has no type field.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The "detail_next" page action: the page the next button opens.
 */
public class DetailNextActionBean implements BaseType {

	private String action;
	private String nextUrl;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}
}
