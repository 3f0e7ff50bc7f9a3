/*
 * Data holder for the two fields every page action shares, the action name and a type string;
 * AlertBean, CallBean and the other action beans extend it with their own fields.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * A page action sent by a page through the bridge: its action name and type.
 */
public class ActionBean implements BaseType {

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
