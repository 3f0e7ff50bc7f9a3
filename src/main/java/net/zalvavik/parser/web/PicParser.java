/*
 * Parses a page's picview request into a PicBean holding action, type and uid, and passes it to
 * the host under "picview" through the callback.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.PicBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class PicParser extends AbstractWebAction<PicBean>{
	public static final String ACTION = "picview";
	
	public static final String TAG = "PicParser";
	
	private static final String ACTION_TYPE = "action";
	
	public static final String TYPE = "type";
	
	public static final String UID = "uid";

	@Override
	public PicBean parseWebjson(JSONObject json) {
		//{"action":"picview","type":"held","uid":"1"}
		PicBean picBean = null;
		if (json != null) {
			// A read failure keeps the earlier fields; for example, a bad uid still leaves action
			// and type set, and the bean is logged and returned.
			try {
				picBean = new PicBean();
				if (json.has(ACTION_TYPE)) {
					String action = json.getString(ACTION_TYPE);
					picBean.setAction(action);
				}
				if (json.has(TYPE)) {
					picBean.setType(json.getString(TYPE));
				}
				if (json.has(UID)) {
					picBean.setUid(json.getString(UID));
				}
			} catch (JSONException e) {
				Log.i(TAG, "parser pagejump error", e);
			}
			Log.d(TAG, picBean.toString());
		}
		
		return picBean;
	}

	@Override
	public void doWebAction(PicBean bean, Context context,
			WebActionCallBack actionCallBack) {
		// Forwards even a null bean, which happens when parseWebjson was given a null object.
		actionCallBack.jsActionCallBack(ACTION, bean);
	}

}
