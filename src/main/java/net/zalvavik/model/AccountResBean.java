/*
 * Serializable bean for account replies that holds the user name, id, password and reply status.
 * infocode is kept as the raw string but read as an int through ErrorCode.parseInt, so callers
 * compare numbers.
 */
package net.zalvavik.model;

import java.io.Serializable;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.appcommons.error.ErrorCode;

/**
 * What the replies of login/ and reg/ share: the account and the reply's status.
 */
public class AccountResBean implements BaseType, Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the class changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String username;
	private String userId;
	private String password;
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

	/**
	 * The reply's infocode as a number: 0 for "000000", 100001 when it is missing or not a number.
	 */
	public int getInfocode() {
		// The conversion runs on every call, and the raw string is never handed out.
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
