package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * The "picview" page action: show the pictures of user uid.
 */
public class PicBean implements BaseType {

	private String action;
	private String type;
	private String uid;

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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
