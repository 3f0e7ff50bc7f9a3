/*
 * Handles a page's download request. parseWebjson fills a DownBean from action, type and url, and
 * doWebAction opens that url through a VIEW intent instead of downloading in-app, so the system
 * picks a handler for it. Nothing is sent back through the callback.
 */
package net.zalvavik.parser.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.DownBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DownParser extends AbstractWebAction<DownBean>{
	public static final String ACTION = "download";
	
	private static final String TAG = "DownParser";
	
	private static final String ACTION_TYPE = "action";
	
	private static final String TYPE = "type";
	
	private static final String URL = "url";

	@Override
	public DownBean parseWebjson(JSONObject json) {
		
		DownBean downBean = null;
		if (json != null) {
			try {
				downBean = new DownBean();
				if (json.has(ACTION_TYPE)) {
					String action = json.getString(ACTION_TYPE);
					downBean.setAction(action);
				}
				if (json.has(TYPE)) {
					downBean.setType(json.getString(TYPE));
				}
				if (json.has(URL)) {
					downBean.setUrl(json.getString(URL));
				}
			} catch (JSONException e) {
				Log.i(TAG, "parser pagejump error", e);
			}
			// Logs the bean even after a read error; downBean is non-null here because it is
			// created inside the same null check.
			Log.d(TAG, downBean.toString());
		}
		
		return downBean;
	}

	@Override
	public void doWebAction(DownBean bean, Context context,
			WebActionCallBack actionCallBack) {
		// Uri.parse throws on a null string, so the page must have supplied the url key for an
		// activity to be started.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");    
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		Uri content_url = Uri.parse(bean.getUrl());   
		intent.setData(content_url); 
		context.startActivity(intent);
	}

}
