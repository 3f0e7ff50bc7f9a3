/*
 * Parses a web page's JSON message into a typed value on the calling thread, then posts
 * doWebAction with that value to the given Handler's thread; subclasses supply both steps.
 */
package net.zalvavik.web;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

public abstract class AbstractWebAction<T> {
	
	public void parseAndDoWebAction(JSONObject webJson, Context context,Handler handler,
			 WebActionCallBack actionCallBack){
		// Parsing runs before posting, so a parse exception reaches the caller and nothing is
		// posted.
		final T t =parseWebjson(webJson);
		final Context context2 = context;
		final WebActionCallBack actionCallBack2 = actionCallBack;
		handler.post(new Runnable() {
			@Override
			public void run() {
				doWebAction(t, context2, actionCallBack2);
			}
		});
	};
	
	/**
	 * 从json中解析web网页发过来的消息
	 * @param webJson
	 * @return
	 */
	public abstract T parseWebjson(JSONObject webJson);
	
	/**
	 * 处理从web网页发过来的各种消息
	 *
	 * @param t
	 * @param context
	 * @param actionCallBack
	 */
	public abstract void doWebAction(T t,Context context,WebActionCallBack actionCallBack);
	
}
