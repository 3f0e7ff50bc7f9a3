/*
 * Page action bean holding uid, the user whose pictures are shown.
 */
package net.zalvavik.model;

/**
 * The "picview" page action: show the pictures of user uid.
 */
public class PicBean extends ActionBean {

	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
