/*
 * Holds the unread-message summary: sender id, face, nickname and an int count. Only count has a
 * getter; the other three fields can only be set, and a count that is never set is 0.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * Unread messages of messagecount/: sender, sender's face, count.
 */
public class NewMessage implements BaseType {

	private String sendUserid;
	private String face;
	private int count;
	private String sendUserNickname;

	public void setSendUserid(String sendUserid) {
		this.sendUserid = sendUserid;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSendUserNickname(String sendUserNickname) {
		this.sendUserNickname = sendUserNickname;
	}
}
