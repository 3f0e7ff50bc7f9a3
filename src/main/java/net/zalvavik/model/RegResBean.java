package net.zalvavik.model;

import java.io.Serializable;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.appcommons.error.ErrorCode;

/**
 * Reply of reg/: the new account and the pictures (listpic) of the users it may greet;
 * passed to FateActivity.
 */
public class RegResBean implements BaseType, Serializable {

	private static final long serialVersionUID = 1L;

	private String username;
	private String userId;
	private String password;
	private String[] listpic;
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

	public String[] getListpic() {
		return listpic;
	}

	public void setListpic(String[] listpic) {
		this.listpic = listpic;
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
