package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The "editpassword" page action.
 */
public class EditPassWordBean implements BaseType {

	private String action;
	private String type;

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
}
