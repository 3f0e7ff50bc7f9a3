/*
 * Keeps the Context it is given in a final field and has no other members.
 */
package net.zalvavik.appcommons.local;

import android.content.Context;

/**
 * The local (on-device) side of AppApi; it holds the Context it was built with.
 */
public class AppLocalApi {

	private final Context mContext;

	public AppLocalApi(Context context) {
		mContext = context;
	}
}
