/*
 * Extends AccountResBean with three string fields: the unread message count, which is kept as text
 * and can only be set, and seemeid and seemename, which have getters and setters.
 */
package net.zalvavik.model;

/**
 * Reply of login/: the account, its unread message count and seemeid/seemename.
 */
public class LoginResBean extends AccountResBean {

	/**
	 * Fixed serialization version for the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String messagecount;
	private String seemeid;
	private String seemename;

	public void setMessagecount(String messagecount) {
		this.messagecount = messagecount;
	}

	public String getSeemeid() {
		return seemeid;
	}

	public void setSeemeid(String seemeid) {
		this.seemeid = seemeid;
	}

	public String getSeemename() {
		return seemename;
	}

	public void setSeemename(String seemename) {
		this.seemename = seemename;
	}
}
