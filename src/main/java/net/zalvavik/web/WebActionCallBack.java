package net.zalvavik.web;

/**
 * Receives an action flag and the object that its parser built from the JS payload.
 */
public interface WebActionCallBack {
	/**
	 * Js调用原生Action接口回调
	 * @param actionFlag action标识
	 * @param obj 解析后的数据
	 */
	public void jsActionCallBack(String actionFlag, Object obj);
}
