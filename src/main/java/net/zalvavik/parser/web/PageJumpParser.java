/*
 * Parses a page's navigation request into a PageJumpBean and hands it to the host through the
 * callback, keyed by the bean's own action. parseWebjson reads title, url, type, showback, refresh
 * and action in that order, and stops at the first read that fails.
 */
package net.zalvavik.parser.web;

import android.content.Context;

import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.PageJumpBean;
import net.zalvavik.utils.StringUtil;
import net.zalvavik.web.AbstractWebAction;
import net.zalvavik.web.WebActionCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析web页面跳转信息
 * 
 */
public class PageJumpParser extends AbstractWebAction<PageJumpBean> {
	public static final String ACTION = "loadpage";
	/**
	 * 调试标识
	 */
	private static final String TAG = "PageJumpParser";
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String PAGE_TYPE = "type";
	public static final String SHWOWBACK = "showback";
	public static final String REFRESH = "refresh";
	public static final String INTENT_DATA_TAG = "bean";
	public static final String ACTION_TAG = "action";
	public static final String LIST_NAME_FLAG = "list_name";//跳转到的list界面名称标志

	@Override
	public PageJumpBean parseWebjson(JSONObject json) {
		PageJumpBean pjb = null;
		if (json != null) {
			try {
				pjb = new PageJumpBean();
				if (json.has(TITLE)) {
					// The title goes through StringUtil.unicodeToString across its whole char
					// range, with an empty char array as the last argument, before it is stored.
					String title = json.getString(TITLE);
					title = StringUtil.unicodeToString(title.toCharArray(), 0,
							title.toCharArray().length, new char[0]);
					pjb.setTitle(title);
				}
				if (json.has(URL)) {
					pjb.setUrl(json.getString(URL));
				}
				if (json.has(PAGE_TYPE)) {
					pjb.setType(json.getString(PAGE_TYPE));
				}
				if (json.has(SHWOWBACK)) {
					// getBoolean accepts a JSON boolean or the string true or false; anything else
					// throws and skips the remaining keys. For example, "showback":"yes" leaves
					// refresh and action unset, which changes the routing key doWebAction uses.
					pjb.setShowback(json.getBoolean(SHWOWBACK));
				}
				if (json.has(REFRESH)) {
					pjb.setRefresh(json.getBoolean(REFRESH));
				}
				if (json.has(ACTION_TAG)) {
					pjb.setAction(json.getString(ACTION_TAG));
				}
			} catch (JSONException e) {
				Log.i(TAG, "parser pagejump error", e);
			}
			Log.d(TAG, pjb.toString());
		}

		return pjb;
	}

	@Override
	public void doWebAction(PageJumpBean bean, Context context,
			WebActionCallBack webCallBack) {

		// The key is the parsed "action" value rather than ACTION, so it matches whatever string
		// the page sent.
		webCallBack.jsActionCallBack(bean.getAction(), bean);
	}
}
