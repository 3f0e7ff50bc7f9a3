/*
 * Sends multipart form posts carrying form fields and files, and returns the response body as a
 * string. Each call builds a PostFormEntity, applies the current APN proxy, creates a fresh client
 * from HttpClientUtils and runs the request through NetworkProxy.loopExecuteHttpRequest. Any
 * failure is rethrown unchecked.
 */
package net.zalvavik.android.lib.util.network;

import android.content.Context;

import java.util.Map;

import net.zalvavik.android.lib.util.deviceinfo.DeviceInfoUtils;
import net.zalvavik.android.lib.util.file.FormFile;
import net.zalvavik.dumpcatcher.logging.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequester {
	public static String post(String actionUrl, Map<String, String> params,
			FormFile file, Context context) {

		Log.d("58", "actionUrl = " + actionUrl);

		try {
			HttpPost httpPost = new HttpPost(actionUrl);
			// 设置请求头，分别设置imei，CHARSET，Content-Type等数据
			httpPost.setHeader("imei", DeviceInfoUtils.getImei(context));
			httpPost.setHeader("Charset", "UTF-8");
			// Both methods use the same fixed boundary literal.
			httpPost.setHeader("Content-Type",
					"multipart/form-data; boundary=" + "---------7d4a6d158c9");

			// The single file is wrapped in a one-element array; a null file still yields a
			// one-element array holding null.
			PostFormEntity entity = new PostFormEntity(params, new FormFile[] { file
					});
			httpPost.setEntity(entity);

			NetworkProxy.setHttpProxy(httpPost);

			DefaultHttpClient client = HttpClientUtils.createHttpClient();
			// No HAS_RETRY parameter is set on this request, so the loop makes one attempt. The
			// two-argument loop method never fills the second slot, so the body is always read
			// from the entity below.
			Object[] httpResponseAndResult = NetworkProxy.loopExecuteHttpRequest(client, httpPost);
			HttpResponse httpResponse = (HttpResponse) httpResponseAndResult[0];
			String httpResult = (String) httpResponseAndResult[1];

			if (null == httpResult) {
				httpResult = EntityUtils.toString(httpResponse.getEntity());
			}
			return httpResult;

		} catch (Exception e) {
			// Checked exceptions, including the IOException that loopExecuteHttpRequest rethrows,
			// reach the caller wrapped in RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	public static String postByPostPormEntity(String actionUrl,Map<String, String> params,FormFile[] files,Context context){
	    try {
	    	//分界线 可以自行定义
	    	 String  BOUNDARY = "---------7d4a6d158c9"; 
	        String  MULTIPART_FORM_DATA = "multipart/form-data";
	        HttpPost httpPost = new HttpPost(actionUrl);
	        PostFormEntity entity=new PostFormEntity(params,files);
			// 设置请求头，分别设置imei，CHARSET，Content-Type等数据
			httpPost.setHeader("imei", DeviceInfoUtils.getImei(context));
			httpPost.setHeader("Charset", "UTF-8");
			httpPost.setHeader("Content-Type",MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
			httpPost.setEntity(entity);
			
			NetworkProxy.setHttpProxy(httpPost);
			
			DefaultHttpClient client = HttpClientUtils.createHttpClient();
			Object[] httpResponseAndResult = NetworkProxy.loopExecuteHttpRequest(client, httpPost);
			HttpResponse httpResponse = (HttpResponse) httpResponseAndResult[0];
			String httpResult = (String) httpResponseAndResult[1];
			
			if (null == httpResult) {
				httpResult = EntityUtils.toString(httpResponse.getEntity());
			}
			return httpResult;
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }catch (OutOfMemoryError memoryException) {
	        // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch to
	        // be wrapped as well.
	        throw new RuntimeException(memoryException);
	    }
	}
}
