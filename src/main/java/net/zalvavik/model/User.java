/*
 * Reads the logged-in user's id through PersistentUtils. The instance method getUserID and the
 * static getUserId return the same value; the instance method uses the context given to
 * getInstance.
 */
package net.zalvavik.model;

import android.content.Context;

import net.zalvavik.utils.PersistentUtils;

/**
 * The logged-in user, as saved by login and registration.
 */
public class User {

	private final Context mContext;

	private User(Context context) {
		mContext = context;
	}

	/**
	 * A view on the saved user through this context; nothing is cached, so it is always current.
	 */
	public static User getInstance(Context context) {
		return new User(context);
	}

	public String getUserID() {
		return getUserId(mContext);
	}

	public static String getUserId(Context context) {
		return PersistentUtils.getUserId(context);
	}
}
