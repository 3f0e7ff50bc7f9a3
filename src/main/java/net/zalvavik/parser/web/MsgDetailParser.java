/*
 * Turns a page's messagedetail JSON into a MsgDetailBean carrying action, type and sid, and passes
 * it to the host through the callback, keyed by the parsed action.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.MsgDetailBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * messagedetail 动作解析类
 */
public class MsgDetailParser extends AbstractWebAction<MsgDetailBean>{
	/**
	 * 获取动作标识
	 */
	public static final String ACTION = "messagedetail";
	/**
	 * 调试信息
	 */
	private static final String TAG = "MsgDetailParser";
	/**
	 * 获取动作标识
	 */
	private static final String ACTION_TYPE = "action";
	/**
	 * 类型标识
	 */
	private static final String TYPE = "type";
	/**
	 * sid标识
	 */
	private static final String SID = "sid";

	@Override
	public MsgDetailBean parseWebjson(JSONObject json) {
		
		MsgDetailBean msgDetail = null;
		// For the input {"action":"messagedetail","type":"1","sid":"9"}, all three setters run; a
		// missing sid just leaves that field unset.
		if (json != null) {
			try {
				msgDetail = new MsgDetailBean();
				if (json.has(ACTION_TYPE)) {
					String action = json.getString(ACTION_TYPE);
					msgDetail.setAction(action);
				}
				if (json.has(TYPE)) {
					msgDetail.setType(json.getString(TYPE));
				}
				if (json.has(SID)) {
					msgDetail.setSid(json.getString(SID));
				}
			} catch (JSONException e) {
				Log.i(TAG, "parser pagejump error", e);
			}
			Log.d(TAG, msgDetail.toString());
		}
		
		return msgDetail;
	}

	@Override
	public void doWebAction(MsgDetailBean bean, Context context,
			WebActionCallBack actionCallBack) {
		System.out.println("--------------------------------------");
		// Routes by the bean's parsed action rather than ACTION, so the page's "action" value
		// decides the key the host sees.
		actionCallBack.jsActionCallBack(bean.getAction(), bean);
	}

}
