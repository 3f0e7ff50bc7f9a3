/*
 * Sends JSON messages from a web page to the parser registered for their "action" value. One
 * lazily created instance holds the action-to-parser table filled in the constructor; doWebAction
 * reads the action name, finds its parser and passes it the whole JSON object with the context,
 * handler and callback that receive the result.
 */
package net.zalvavik.web;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.parser.web.AlertOkParser;
import net.zalvavik.parser.web.AlertParser;
import net.zalvavik.parser.web.CallParser;
import net.zalvavik.parser.web.ChangeTitleParser;
import net.zalvavik.parser.web.CustomDialogParser;
import net.zalvavik.parser.web.DetailNextParser;
import net.zalvavik.parser.web.DownParser;
import net.zalvavik.parser.web.EditPassWordParser;
import net.zalvavik.parser.web.LoginOutParser;
import net.zalvavik.parser.web.MsgDetailParser;
import net.zalvavik.parser.web.PageFinishParser;
import net.zalvavik.parser.web.PageJumpParser;
import net.zalvavik.parser.web.PageRetryParser;
import net.zalvavik.parser.web.PicParser;
import net.zalvavik.parser.web.ToastParser;
import net.zalvavik.parser.web.UpdateParser;
import net.zalvavik.parser.web.UploadpicOarser;
import net.zalvavik.utils.LoadingBarParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActionManager {

	public static final String ACTION = "action";

	private static WebActionManager manager;

	/**
	 * Keys must match the sent action strings exactly, since lookup is case-sensitive; each parser
	 * instance serves every call for its action.
	 */
	private Map<String, AbstractWebAction<?>> parsers = new HashMap<String, AbstractWebAction<?>>();

	//put parser classes here
	private WebActionManager() {
		parsers.put("loadpage", new PageJumpParser());
		parsers.put("tusi", new ToastParser());
		parsers.put("messagedetail", new MsgDetailParser());
		parsers.put("uploadpic", new UploadpicOarser());
		parsers.put("checkupdate", new UpdateParser());
		parsers.put("loginout", new LoginOutParser());
		parsers.put("picview", new PicParser());
		parsers.put("call", new CallParser());
		parsers.put("download", new DownParser());
		parsers.put("detail_next", new DetailNextParser());
		parsers.put("editpassword", new EditPassWordParser());
		parsers.put("alert", new AlertParser());
		parsers.put("alertok", new AlertOkParser());
		parsers.put("changetitle", new ChangeTitleParser());
		parsers.put("retry", new PageRetryParser());
		parsers.put("loadingbar", new LoadingBarParser());
		parsers.put("dialog", new CustomDialogParser());
		parsers.put("page_finish", new PageFinishParser());


	}

	/**
	 * Builds the table on the first call and returns that same instance afterwards.
	 */
	public static WebActionManager getInstance() {
		if (manager == null) {
			manager = new WebActionManager();
		}
		return manager;
	}

	public void doWebAction(String jsonStr, Context context, Handler handler,
			WebActionCallBack actionCallBack) {
		// Null or empty input, malformed JSON, a missing action key and an action with no parser
		// are all dropped without calling the callback; only JSON errors are logged. For example
		// {"action":"tusi"} reaches ToastParser, while {"action":"Tusi"} is ignored.
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject json = new JSONObject(jsonStr);
				if (json.has(ACTION)) {
					String action = json.getString(ACTION);
					AbstractWebAction<?> parser = parsers.get(action);
					if (parser != null) {
						parser.parseAndDoWebAction(json, context, handler, actionCallBack);
					}
				}
			} catch (JSONException e) {
				Log.i("WebActionManager", "parser action tag error", e);
			}
		}
	}
}
