/*
 * Parses a web page's alert JSON into an AlertBean and, unlike the callback-forwarding actions,
 * shows the alert natively. parseWebjson reads action, type and text. doWebAction then builds an
 * info dialog from the bean's text with a single button that only dismisses it, so the
 * WebActionCallBack is not used.
 */
package net.zalvavik.parser.web;

import android.app.AlertDialog;
import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.AlertBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * alert解析类
 */
public class AlertParser extends AbstractWebAction<AlertBean> {
	/**
	 * alert 动作标识
	 */
	public static final String ACTION = "alert";
	/**
	 * 调试标志
	 */
	private static final String TAG = "AlertParser";
	/**
	 * alert 动作token
	 */
	private static final String ACTION_TYPE = "action";
	/**
	 * alert 类型token
	 */
	private static final String TYPE = "type";
	/**
	 * alert弹出内容token
	 */
	private static final String TEXT = "text";

	@Override
	public AlertBean parseWebjson(JSONObject json) {
		// Null only when the input is null; otherwise a bean is returned even if a read fails
		// partway.
		AlertBean alerBean = null;
		if (json != null) {
			try {
				alerBean = new AlertBean();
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
			} catch (JSONException e) {
				Log.i(TAG, "parser pagejump error", e);
			}
			Log.d(TAG, alerBean.toString());
		}
		
		return alerBean;
	}
	
	@Override
	public void doWebAction(AlertBean bean, Context context,
			WebActionCallBack actionCallBack) {

		// The context must be one that can host a dialog, such as an Activity, because the dialog
		// is shown on it immediately.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage(bean.getText())
		.setNegativeButton("确定", null)
		.show();
	}
}
