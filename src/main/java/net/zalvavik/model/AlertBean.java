package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The "alert" page action: a dialog showing text.
 */
public class AlertBean implements BaseType {

	private String action;
	private String type;
	private String text;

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
}
