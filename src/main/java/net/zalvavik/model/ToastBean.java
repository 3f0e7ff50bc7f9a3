package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The "tusi" page action: a toast showing text.
 */
public class ToastBean implements BaseType {

	private String action;
	private String type;
	private String text;
	private String showtime;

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setShowtime(String showtime) {
		this.showtime = showtime;
	}
}
