/*
 * Builds Apache HttpClient instances with a fixed pool, fixed timeouts and no redirects, and
 * stamps requests with device and app headers. createHttpClient registers plain and TLS schemes,
 * builds one parameter set from createHttpParams and hands it to both a thread-safe connection
 * manager and the client. setCommonHeader fills each header in its own try block, so a failure
 * reading one value becomes "-1" and the remaining headers are still set.
 */
package net.zalvavik.android.lib.util.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.URLEncoder;

import net.zalvavik.R;
import net.zalvavik.android.lib.util.commons.CommonApplication;
import net.zalvavik.android.lib.util.commons.SharePersistentUtils;
import net.zalvavik.android.lib.util.deviceinfo.DeviceInfoUtils;

import org.apache.http.HttpRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * webservice请求的工具类 
 */
public class HttpClientUtils {
	/**
	 * In seconds; createHttpParams multiplies by 1000, so 45 becomes 45000 ms for both connecting
	 * and reading.
	 */
	private static final int DEFAULT_TIMEOUT = 45; //默认超时时间单位：秒
	private static final String TAG = "HttpClientUtils";

	/**
	 * 创建一个定制的DefaultHttpClient
	 * @return 配置好的DefaultHttpClient
	 */
	public final static DefaultHttpClient createHttpClient() {
		// Each call builds a new client with its own connection pool.
		return createHttpClient(DEFAULT_TIMEOUT);
	}
	
	/**
	 * 创建一个定制的DefaultHttpClient
	 * @param timeout 超时时间
	 * @return 配置好的DefaultHttpClient
	 */
	public final static DefaultHttpClient createHttpClient(int timeout) {
		
		// Only http on port 80 and https on port 443 are registered, so a URL with any other
		// scheme cannot be executed by this client.
		SchemeRegistry supportedSchemes = new SchemeRegistry();
	    
		//HTTP Scheme
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));
	    

		
		//HTTPS Scheme
		SSLSocketFactory ssf = getSSLSocketFactory();
		supportedSchemes.register(new Scheme("https", ssf, 443));
	   
		// The same params object configures the manager's pool and the client. With redirects off,
		// a 3xx response comes back to the caller, which is how NetworkProxy can see a 307 and
		// retry it.
		HttpParams httpParams = createHttpParams(timeout);
		//禁止重定向
		HttpClientParams.setRedirecting(httpParams, false);
		
		// The thread-safe manager lets the returned client run requests from several threads
		// against one pool.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);
		return new DefaultHttpClient(ccm , httpParams);

	}
	
	/**
	 * getSSLSocketFactory
	 */
	private static SSLSocketFactory getSSLSocketFactory() {
		//使用系统默认的证书校验和主机名校验
		return SSLSocketFactory.getSocketFactory();
	}
	
	/**
	 * 创建http client参数
	 * @param timeout 超时时间
	 * @return HttpParams对象
	 */
	private static final HttpParams createHttpParams(int timeout) {
		// Stale checking is off, so a pooled connection is reused without a pre-use check.
		HttpParams params = new BasicHttpParams();

		//关闭旧连接检查
		HttpConnectionParams.setStaleCheckingEnabled(params, false);	
			
		//超时设置
		HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
		HttpConnectionParams.setSoTimeout(params, timeout * 1000);
		// 1024 * 8 = 8192 bytes of socket buffer.
		HttpConnectionParams.setSocketBufferSize(params, 1024 * 8);
 
		//取得HttpConnection超时
		ConnManagerParams.setTimeout(params, 1000);
		
		//连接池
		ConnManagerParams.setMaxTotalConnections(params, 128);
		// The pool allows 128 connections overall and 32 per route. When the pool is exhausted, a
		// request waits at most 1000 ms for a connection before failing.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(32);
		ConnManagerParams.setMaxConnectionsPerRoute(params,connPerRoute );
		
		
		return params;
	}

	/**
	 * 设置通用请求头，取值失败时填-1
	 */
	public final static void setCommonHeader(Context context, HttpRequest httpRequest) {
		// Each value goes through nvl, so null or empty values are sent as "" rather than omitted.
		// Any exception while computing a value, such as URLEncoder.encode throwing on a null
		// argument, sends "-1" instead.
		httpRequest.setHeader("X-Wap-Proxy-Cookie", "none");
		// HTTP请求中的gzip解码处理
	    httpRequest.setHeader("Accept-Encoding", "gzip,deflate");		
	    
	    try{
	    	httpRequest.setHeader("imei", nvl(DeviceInfoUtils.getImei(context)));
	    }catch (Exception e) {
	    	httpRequest.setHeader("imei", "-1");
	    }
	    
	    try{
	    	httpRequest.setHeader("productorid", nvl(context.getResources().getString(R.string.dumpcatcher_product_id)));
	    }catch (Exception e) {
	    	httpRequest.setHeader("productorid", "-1");
	    }
	    
	    try{
	    	httpRequest.setHeader("ua", nvl(Build.MODEL));
	    }catch (Exception e) {
	    	httpRequest.setHeader("ua", "-1");
	    }
	    
	    httpRequest.setHeader("platform", "android");
	    
	    try{
	    	httpRequest.setHeader("version", nvl(CommonApplication.sVersion));
	    }catch (Exception e) {
	    	httpRequest.setHeader("version", "-1");
	    }
	    
	    try{
	    	// The release string is URL-encoded as UTF-8 before being sent as a header value.
	    	httpRequest.setHeader("osv", nvl(URLEncoder.encode(Build.VERSION.RELEASE, "utf-8")));
	    }catch (Exception e) {
	    	httpRequest.setHeader("osv", "-1");
	    }
	    
	    try{
	    	httpRequest.setHeader("channelid", nvl(CommonApplication.sChannelId));
	    }catch (Exception e) {
	    	httpRequest.setHeader("channelid", "-1");
	    }
	    
	    try{
	    	httpRequest.setHeader("brand", nvl(Build.BRAND));
	    }catch (Exception e) {
	    	httpRequest.setHeader("brand", "-1");
	    }
	    
	    try{
	    	httpRequest.setHeader("m", nvl(DeviceInfoUtils.getMacAddress(context)));
	    }catch (Exception e) {
	    	httpRequest.setHeader("m", "-1");
	    }
	    
	    try{
	    	// A null preference value makes URLEncoder.encode throw, so the header falls back to
	    	// "-1"; an empty one encodes to "" and is sent as "".
	    	httpRequest.setHeader("lat", nvl(URLEncoder.encode(SharePersistentUtils.getMainPerferenceInfo(context, "lat"), "utf-8")));
	    }catch (Exception e) {
	    	httpRequest.setHeader("lat", "-1");
	    }
	    
	    try{
	    	httpRequest.setHeader("lon", nvl(URLEncoder.encode(SharePersistentUtils.getMainPerferenceInfo(context, "lon"), "utf-8")));
	    }catch (Exception e) {
	    	httpRequest.setHeader("lon", "-1");
	    }
	    
	    try{
	    	httpRequest.setHeader("maptype", nvl(URLEncoder.encode("2", "utf-8")));
	    }catch (Exception e) {
	    	httpRequest.setHeader("maptype", "-1");
	    }
	    
	    try{
	    	// The inner nvl turns a null network type into "" before encoding, so this header gets
	    	// "" rather than "-1" when the type is missing.
	    	httpRequest.setHeader("apn", nvl(URLEncoder.encode(nvl(NetUtils.getNetType(context)), "utf-8")));
	    }catch (Exception e) {
	    	httpRequest.setHeader("apn", "-1");
	    }
	}

	/**
	 * Returns "" for null or empty input and the input itself otherwise, so it never returns null.
	 */
	private static String nvl(String param) {
		if (TextUtils.isEmpty(param)) {
			return "";
		} else {
			return param;
		}
	}
}
