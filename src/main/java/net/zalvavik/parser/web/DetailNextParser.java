/*
 * Extracts the action and detail_next_url values from a page's detail_next JSON into a
 * DetailNextActionBean and forwards it to the host through the callback under "detail_next".
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.model.DetailNextActionBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailNextParser extends AbstractWebAction<DetailNextActionBean> {
	public static final String ACTION = "detail_next";
	
	private static final String DETAIL_NEXT_URL = "detail_next_url";

	@Override
	public DetailNextActionBean parseWebjson(JSONObject json) {
		DetailNextActionBean nextBean = null;
		if (json != null) {
			// A read failure is swallowed without logging, so the caller gets the bean with
			// whatever was set before the failure and no trace of the error.
			try {
				nextBean = new DetailNextActionBean();
				if (json.has("action")) {
					String action = json.getString("action");
					nextBean.setAction(action);
				}
				if (json.has(DETAIL_NEXT_URL)) {
					nextBean.setNextUrl(json.getString(DETAIL_NEXT_URL));
				}
			} catch (JSONException e) {
			}
		}
		
		return nextBean;
	}

	@Override
	public void doWebAction(DetailNextActionBean bean, Context context,
			WebActionCallBack actionCallBack) {
		actionCallBack.jsActionCallBack(ACTION, bean);
	}

}
