/*
 * Pulls the url string out of a page's retry JSON and forwards that string, not a bean, to the
 * host under "retry" through the callback.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PageRetryParser extends AbstractWebAction<String> {
	public static final String ACTION = "retry";
	public static final String URL_TAG = "url";

	@Override
	public String parseWebjson(JSONObject json) {
		// Stays null when the input is null or has no url key, and doWebAction still forwards that
		// null because it has no null check.
		String url = null;
		if (json != null) {
			try {
				if (json.has(URL_TAG)) {
					url = json.getString(URL_TAG);
				}
			} catch (JSONException e) {
				Log.i("ChangeTitleParser",
						"parser ChangeTitleParser error", e);
			}
		}
		return url;
	}

	@Override
	public void doWebAction(String bean, Context context,
			WebActionCallBack webCallBack) {
		webCallBack.jsActionCallBack(ACTION, bean);
	}
}
