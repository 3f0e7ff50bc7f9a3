/*
 * Extends AccountResBean with listpic, an array of picture strings that stays null until it is
 * set.
 */
package net.zalvavik.model;

/**
 * Reply of reg/: the new account and the pictures (listpic) of the users it may greet;
 * passed to FateActivity.
 */
public class RegResBean extends AccountResBean {

	/**
	 * Fixed serialization version, since the object is passed to another activity.
	 */
	private static final long serialVersionUID = 1L;

	private String[] listpic;

	public String[] getListpic() {
		return listpic;
	}

	public void setListpic(String[] listpic) {
		this.listpic = listpic;
	}
}
