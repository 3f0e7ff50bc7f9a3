/*
 * Holds one user entry: userid, height, face, age and url, all strings. Only height and url can be
 * read back; the others have setters only. Because age and height are text, any numeric use needs
 * parsing.
 */
package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * One user of userlist/.
 */
public class UserFace implements BaseType {

	private String userid;
	private String height;
	private String face;
	private String age;
	private String url;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
