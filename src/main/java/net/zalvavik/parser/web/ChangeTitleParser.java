/*
 * Reads the title and rightbtn strings from a page's changetitle JSON into a ChangeTitleBean and
 * forwards it to the host through the callback under "changetitle".
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.ChangeTitleBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeTitleParser extends AbstractWebAction<ChangeTitleBean> {
	public static final String ACTION = "changetitle";
	public static final String STATE_TITLE = "title";
	public static final String RIGHT_BTN = "rightbtn";

	@Override
	public ChangeTitleBean parseWebjson(JSONObject json) {
		ChangeTitleBean titleBean = null;
		// A JSONException on title skips rightbtn, but the bean is still returned with only the
		// fields read before the failure.
		try {
			if (json != null) {
				titleBean = new ChangeTitleBean();
				if (json.has(STATE_TITLE)) {
					titleBean.setTitle(json.getString(STATE_TITLE));
				}
				if (json.has(RIGHT_BTN)) {
					titleBean.setRightBtn(json.getString(RIGHT_BTN));
				}
			}
		} catch (JSONException e) {
			Log.i("ChangeTitleParser", "parser ChangeTitleParser error", e);
		}
		return titleBean;
	}

	@Override
	public void doWebAction(ChangeTitleBean bean, Context context,
			WebActionCallBack webCallBack) {

		// The null guard drops the action when the input JSON was null, since parseWebjson then
		// returns null.
		if (bean != null) {
			webCallBack.jsActionCallBack(ACTION, bean);
		}
	}
}
