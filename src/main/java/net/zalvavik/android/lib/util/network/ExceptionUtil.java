/*
 * Turns a network or parsing exception into a Chinese user-facing message, either shown as a toast
 * or returned as a string. The returned wording depends on a product id. One id gets distinct
 * messages per exception type. Any other id, including null, gets one generic message, except that
 * a CommException can carry its own message.
 */
package net.zalvavik.android.lib.util.network;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import net.zalvavik.android.lib.util.commons.CommException;

import org.json.JSONException;

public class ExceptionUtil {
	private static final String JIAOYOU_CLIENT_PRODUCTID = "5";
	private static final String FENLEI_CLIENT_PRODUCTID  = "1";
	
	/**
	 * 弹出网络连接失败提示
	 * 
	 * @param context 上下文环境，用于显示弹出信息
	 * @param e 网络连接引发的异常
	 */
	public static void ToastReasonForFailure(Context context, Exception e){
		 // Every branch shows the same text; the only difference is that a CommException with a
		 // non-null message is shown for the long duration.
		 if (e instanceof SocketTimeoutException) {
		        Toast.makeText(context, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();
		      } else if (e instanceof SocketException) {
		        Toast.makeText(context, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();
		      } else if (e instanceof IOException) {
		        Toast.makeText(context, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();
		      } else if(e instanceof CommException) {
		    	Toast.makeText(context, "网络连接失败，请重试。", e.getMessage() == null ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
		      } else {
		        Toast.makeText(context, "网络连接失败，请重试。", Toast.LENGTH_SHORT).show();
		      }
	}
	
	/**
	 * 翻译网络连接失败原因
	 * 
	 * @param e 网络连接引发的异常
	 * @return 翻译后的异常
	 */
	public static String ConvertReasonForFailure(Exception e){
		// Passes the product id constant used by the second branch, so callers get the generic
		// wording.
		return ConvertReasonForFailure(e, FENLEI_CLIENT_PRODUCTID);
	}
	
	/**
	 * 翻译网络连接失败原因
	 * 
	 * @param e 网络连接引发的异常
	 * @param productId 关联的产品id
	 * @return 翻译后的异常
	 */
	public static String ConvertReasonForFailure(Exception e, String productId){
		// Comparing from the constant side lets a null productId fall through to the generic
		// branch. SocketException is tested before IOException because it is a subclass, so
		// swapping them would hide its specific text.
		if(JIAOYOU_CLIENT_PRODUCTID.equals(productId)){
			if (e instanceof SocketTimeoutException) {
				return "网络有问题，请重试";
			} else if (e instanceof SocketException) {
				return "系统出问题了，正在抢修";
			} else if (e instanceof IOException) {
				return "网络有问题，请重试";
			} else if (e instanceof JSONException) {
				return "数据错误，请反馈一下吧";
			} else if(e instanceof CommException) {
		    	// A CommException's own message is returned as is when present.
		    	return e.getMessage() == null ? "网络有问题，请重试" : e.getMessage();
		    } else {
				return "网络有问题，请重试";
			}
		}else{
			if (e instanceof SocketTimeoutException) {
				return "网络连接失败，请重试。";
			} else if (e instanceof SocketException) {
				return "网络连接失败，请重试。";
			} else if (e instanceof IOException) {
				return "网络连接失败，请重试。";
			} else if (e instanceof JSONException) {
				return "网络连接失败，请重试。";
			} else if(e instanceof CommException) {
		    	return e.getMessage() == null ? "网络连接失败，请重试。" : e.getMessage();
		    } else {
				return "网络连接失败，请重试。";
			}
		}
	}
}
