/*
 * Reads a page's editpassword JSON into an EditPassWordBean and hands it to the host through the
 * callback. The callback is keyed by the action string the page sent rather than by the ACTION
 * constant.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.EditPassWordBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * editpassword 动作解析类
 */
public class EditPassWordParser extends AbstractWebAction<EditPassWordBean>{
	/**
	 * 获取动作标识
	 */
	public static final String ACTION = "editpassword";
	/**
	 * 调试信息
	 */
	private static final String TAG = "EditPassWordParser";
	/**
	 * 获取动作标识
	 */
	private static final String ACTION_TYPE = "action";
	/**
	 * 类型标识
	 */
	private static final String TYPE = "editpassword";

	@Override
	public EditPassWordBean parseWebjson(JSONObject json) {
		
		EditPassWordBean passWordBean = null;
		if (json != null) {
			try {
				passWordBean = new EditPassWordBean();
				if (json.has(ACTION_TYPE)) {
					String action = json.getString(ACTION_TYPE);
					passWordBean.setAction(action);
				}
				// Presence is tested with ACTION and the value is read with TYPE. Both are
				// "editpassword", so the bean's type comes from the "editpassword" key, not from
				// "type".
				if (json.has(ACTION)) {
					passWordBean.setType(json.getString(TYPE));
				}
			} catch (JSONException e) {
				Log.i(TAG, "parser pagejump error", e);
			}
			Log.d(TAG, passWordBean.toString());
		}
		
		return passWordBean;
	}

	@Override
	public void doWebAction(EditPassWordBean bean, Context context,
			WebActionCallBack actionCallBack) {
		// The key comes from the page's "action" value, so a page sending {"action":"x"} reaches
		// the host under "x", not "editpassword".
		actionCallBack.jsActionCallBack(bean.getAction(), bean);
	}

}
