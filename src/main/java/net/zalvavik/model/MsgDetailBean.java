/*
 * Page action bean holding sid, the id of the user whose talk is opened.
 */
package net.zalvavik.model;

/**
 * The "messagedetail" page action: open the talk with user sid.
 */
public class MsgDetailBean extends ActionBean {

	private String sid;

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
