package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The "checkupdate" page action.
 */
public class Updatebean implements BaseType {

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
