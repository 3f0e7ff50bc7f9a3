/*
 * Turns a web page's alertok JSON into an AlertOkBean and hands it back to the host through the
 * callback rather than acting on it here. parseWebjson runs first and fills the bean from the
 * action, type, text and url keys. doWebAction then forwards that bean unchanged under the
 * "alertok" key.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.AlertOkBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertOkParser extends AbstractWebAction<AlertOkBean>{
	public static final String ACTION = "alertok";
	
	private static final String TAG = "AlertParser";
	
	private static final String ACTION_TYPE = "action";
	
	private static final String TYPE = "type";
	
	private static final String TEXT = "text";
	
	private static final String URL = "url";

	@Override
	public AlertOkBean parseWebjson(JSONObject json) {
		
		// Stays null only for a null input, and the caller then gets null back.
		AlertOkBean alerBean = null;
		if (json != null) {
			try {
				alerBean = new AlertOkBean();
				
				if (json.has(ACTION_TYPE)) {
					String action = json.getString(ACTION_TYPE);
					alerBean.setAction(action);
				}
				if (json.has(TYPE)) {
					alerBean.setType(json.getString(TYPE));
				}
				if (json.has(TEXT)) {
					alerBean.setText(json.getString(TEXT));
				}
				if (json.has(URL)) {
					alerBean.setUrl(json.getString(URL));
				}
			} catch (JSONException e) {
				// A read error keeps the fields set so far, and the half-filled bean is still
				// returned. For example, a failure on text leaves action and type set and url
				// unset.
				Log.i(TAG, "parser pagejump error", e);
			}
			Log.d(TAG, alerBean.toString());
		}
		
		return alerBean;
	}

	@Override
	public void doWebAction(AlertOkBean bean, Context context,
			WebActionCallBack actionCallBack) {
		// Uses the literal rather than ACTION, but both hold "alertok", so the host sees the same
		// key either way.
		actionCallBack.jsActionCallBack("alertok", bean);
	}

}
