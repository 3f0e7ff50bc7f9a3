/*
 * Turns the page's loadingbar JSON into LoadingData and passes it to the callback under ACTION.
 * parseWebjson maps cmd to CMD and type to TYPE and returns null for an unusable message.
 * doWebAction forwards only non-null data, so a null parse ends the action without a callback.
 */
package net.zalvavik.utils;

import android.content.Context;

import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONObject;

/**
 * Web action "loadingbar": the page shows or hides a loading indicator.
 * {"action":"loadingbar", "cmd":"show"|"hide", "type":"block"|"nonblock", "content":"text"}.
 * "block" is the native overlay (the default), "nonblock" the web page's own indicator. A message
 * without a known cmd is dropped.
 */
public class LoadingBarParser extends AbstractWebAction<LoadingBarParser.LoadingData> {
	public static final String ACTION = "loadingbar";

	public static final String CMD_TAG = "cmd";
	public static final String TYPE_TAG = "type";
	public static final String CONTENT_TAG = "content";

	public enum CMD {
		SHOW,
		HIDE
	}

	public enum TYPE {
		BLOCK,
		NONBLOCK
	}

	@Override
	public LoadingData parseWebjson(JSONObject json) {
		if (json == null) {
			return null;
		}
		LoadingData data = new LoadingData();
		// optString gives "" for a missing key, so a message without cmd falls through to the null
		// branch; matching is case-sensitive, so "SHOW" is dropped as well.
		String cmd = json.optString(CMD_TAG);
		if ("show".equals(cmd)) {
			data.mCmd = CMD.SHOW;
		} else if ("hide".equals(cmd)) {
			data.mCmd = CMD.HIDE;
		} else {
			return null;
		}
		// Any type other than exactly "nonblock", including a missing or misspelled one, gives
		// BLOCK.
		data.mType = "nonblock".equals(json.optString(TYPE_TAG)) ? TYPE.NONBLOCK : TYPE.BLOCK;
		data.mContent = json.optString(CONTENT_TAG);
		return data;
	}

	@Override
	public void doWebAction(LoadingData bean, Context context, WebActionCallBack webCallBack) {
		// 回调，使上层处理
		if (bean != null) {
			// The LoadingData goes to the callback as the payload, and whoever implements it does
			// the showing or hiding.
			webCallBack.jsActionCallBack(ACTION, bean);
		}
	}

	public static class LoadingData {
		public CMD mCmd;
		public TYPE mType;
		/** Text shown with the indicator; "" when none. */
		public String mContent;
	}
}
