/*
 * Parses a page's logout request into a LoginOutBean with its action and type, then forwards it to
 * the host under "loginout" through the callback. The logout itself is carried out by the host.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.LoginOutBean;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出登录解析类
 */
public class LoginOutParser extends AbstractWebAction<LoginOutBean>{
	/**
	 * 退出登录动作标识
	 */
	public static final String ACTION = "loginout";
	/**
	 * 调试标志
	 */
	private static final String TAG = "LoginOutParser";
	/**
	 * 获取动作标志
	 */
	private static final String ACTION_TYPE = "action";
	/**
	 * 退出登录类型标识
	 */
	public static final String TYPE = "type";

	@Override
	public LoginOutBean parseWebjson(JSONObject json) {
		//{"action":"loginout","type":"1"}
		LoginOutBean outBean = null;
		// Null input yields null. Otherwise the bean is always returned and logged, even when a
		// read throws and leaves type unset.
		if (json != null) {
			try {
				outBean = new LoginOutBean();
				if (json.has(ACTION_TYPE)) {
					String action = json.getString(ACTION_TYPE);
					outBean.setAction(action);
				}
				if (json.has(TYPE)) {
					outBean.setType(json.getString(TYPE));
				}
			} catch (JSONException e) {
				Log.i(TAG, "parser pagejump error", e);
			}
			Log.d(TAG, outBean.toString());
		}
		
		return outBean;
	}

	@Override
	public void doWebAction(LoginOutBean bean, Context context,
			WebActionCallBack actionCallBack) {
		// Keyed by the constant, so the host gets "loginout" even if the page's own action value
		// differs.
		actionCallBack.jsActionCallBack(ACTION, bean);
	}

	
}
