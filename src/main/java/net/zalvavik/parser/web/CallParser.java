/*
 * Converts a page's call JSON into a CallBean holding action, type and tel, and passes it to the
 * host through the callback under "call". Whatever implements WebActionCallBack decides what to do
 * with the number.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.CallBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CallParser extends AbstractWebAction<CallBean>{
	public static final String ACTION = "call";
	
	public static final String TAG = "CallParser";
	
	private static final String ACTION_TYPE = "action";
	
	public static final String TYPE = "type";
	
	public static final String TEL = "tel";

	@Override
	public CallBean parseWebjson(JSONObject json) {
		// Null for null input. A JSONException leaves the later keys unread but still returns the
		// partly filled bean, which is logged either way.
		CallBean callBean = null;
		if (json != null) {
			try {
				callBean = new CallBean();
				if (json.has(ACTION_TYPE)) {
					String action = json.getString(ACTION_TYPE);
					callBean.setAction(action);
				}
				if (json.has(TYPE)) {
					callBean.setType(json.getString(TYPE));
				}
				if (json.has(TEL)) {
					callBean.setTel(json.getString(TEL));
				}
			} catch (JSONException e) {
				Log.i(TAG, "parser pagejump error", e);
			}
			Log.d(TAG, callBean.toString());
		}
		
		return callBean;
	}

	@Override
	public void doWebAction(CallBean bean, Context context,
			WebActionCallBack actionCallBack) {
		// Forwards the bean as is, including null when parsing was given a null object.
		actionCallBack.jsActionCallBack(ACTION, bean);
	}

}
