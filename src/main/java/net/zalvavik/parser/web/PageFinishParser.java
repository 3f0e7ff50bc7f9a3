/*
 * Signals the end of a page load: the JSON is ignored and parseWebjson always returns
 * HIDE_LOADING. doWebAction forwards that value under "page_finish", so its null check always
 * passes.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONObject;

public class PageFinishParser extends AbstractWebAction<String> {
	public static final String ACTION = "page_finish";
	public static final String HIDE_LOADING = "HIDE_LOADING";

	@Override
	public String parseWebjson(JSONObject json) {
		return HIDE_LOADING ;
	}

	@Override
	public void doWebAction(String bean, Context context,
			WebActionCallBack webCallBack) {

		if (bean != null) {
			webCallBack.jsActionCallBack(ACTION, bean);
		}
	}
}
