package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.appcommons.error.ErrorCode;

/**
 * Reply of login/: the account, its unread message count and seemeid/seemename.
 */
public class LoginResBean implements BaseType {

	private String username;
	private String userId;
	private String password;
	private String messagecount;
	private String seemeid;
	private String seemename;
	private String infocode;
	private String infotext;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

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

	/**
	 * The reply's infocode as a number: 0 for "000000", 100001 when it is missing or not a number.
	 */
	public int getInfocode() {
		return ErrorCode.parseInt(infocode);
	}

	public void setInfocode(String infocode) {
		this.infocode = infocode;
	}

	public String getInfotext() {
		return infotext;
	}

	public void setInfotext(String infotext) {
		this.infotext = infotext;
	}
}
