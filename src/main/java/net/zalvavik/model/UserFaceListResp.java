/*
 * Reply holder with the total count as an int and one page of UserFace entries in a Group, so
 * count can exceed the size of userFaces.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Group;
import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of userlist/: total count and one page of users.
 */
public class UserFaceListResp extends Resp {

	private int count;
	private Group<UserFace> userFaces;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUserFaces(Group<UserFace> userFaces) {
		this.userFaces = userFaces;
	}
}
