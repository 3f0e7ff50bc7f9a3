/*
 * Tracks the carrier APN and connectivity in static state, and runs HTTP requests with proxy setup
 * and bounded retries. setApn records a WAP flag that setHttpProxy reads to either put the system
 * default proxy on a request or strip it. loopExecuteHttpRequest reapplies that proxy on every
 * attempt, executes, and asks retryRequest whether to go again. judgeNetworkIsConnected queries
 * the connectivity service and caches the answer that isConnected later returns.
 */
package net.zalvavik.android.lib.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import java.io.IOException;
import java.net.SocketException;

import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.dumpcatcher.logging.Log;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;

public class NetworkProxy {

    private static final String TAG = "NetworkProxy";
	public static final String HAS_RETRY = "net.zalvavik.has-retry";
    /**
     * Static and read by setHttpProxy. It only ever holds APN_NOTSET or one of the four WAP
     * values, since setApn never assigns the NET constants.
     */
    private static int mApn = 0;
    private static String mApnName;
    /**
     * Attempts are retried only while the count is below this, so at most two attempts are made.
     */
    private static final int RETRY_COUNT = 2;
    
    /**
     * False until judgeNetworkIsConnected has run once.
     */
    private static boolean mIsConnected = false;
    
    public static final int APN_NOTSET = 0;
    public static final int APN_CMWAP = 1;
    public static final int APN_CMNET = 2;
    public static final int APN_UNIWAP = 3;
    public static final int APN_UNINET = 4;
    public static final int APN_CTWAP = 5; //China Telecom Wap
    public static final int APN_CTNET = 6; //China Telecom Net
    public static final int APN_3GWAP = 7; //3G WAP
    

    public static void setApn(String apn){
        NetworkProxy.mApnName = apn;
        int newApn = APN_NOTSET;
        if(apn != null && apn.length() != 0){
            // Matching ignores case, so "CMWAP" maps to APN_CMWAP, while "cmnet", null or "" leave
            // APN_NOTSET.
            String apnLow = apn.toLowerCase();
            if("cmwap".equals(apnLow)){
                newApn = APN_CMWAP;
            }else if("uniwap".equals(apnLow)){
                newApn = APN_UNIWAP;
            }else if("ctwap".equals(apnLow)){
                newApn = APN_CTWAP;
            }else if("3gwap".equals(apnLow)){
                newApn = APN_3GWAP;
            }
        }
        
        if(mApn != newApn){
            mApn = newApn;
        }
    }
    
    /**
     * For a WAP APN the system default proxy is attached to the request; otherwise any proxy
     * parameter on it is removed.
     */
    public static void setHttpProxy(HttpRequestBase request){
        switch (mApn) {
        case APN_CMWAP:
        case APN_UNIWAP:
        case APN_CTWAP:
        case APN_3GWAP:
        	Log.d("NetworkProxy", "apn------------"+mApn);
            setupNetwork(request);
            break;
         default:
            removeProxy(request);
        }
    }
    
    public static Object[] loopExecuteHttpRequest(HttpClient client, HttpRequestBase request) throws CommException, IOException {
    	return loopExecuteHttpRequest(client, request, false);
    }

    public static Object[] loopExecuteHttpRequest(HttpClient client, HttpRequestBase request, boolean needStringResult) throws IOException {
        HttpResponse response = null;
        
        // Retries happen only if the caller set this boolean on the request's own params;
        // otherwise the loop breaks after the first attempt.
        boolean hasRetry = request.getParams().getBooleanParameter(HAS_RETRY, false);

        Exception exception = null;
        int count = 1;
        while (true) {
            exception = null;
            try {
            	// The proxy is reapplied on each attempt, so an APN change between attempts takes
            	// effect.
            	NetworkProxy.setHttpProxy(request);
            	
				response = executeHttpRequest(client, request);
			} catch (Exception e) {
				exception = e;
			}

            boolean isRetry = true;
            try {
                // If retryRequest hits a response without an entity, the NullPointerException
                // becomes the recorded failure while isRetry stays true. The next pass then has
                // count 2, which stops retrying without touching the response.
                isRetry = retryRequest(exception, count, response, needStringResult);
            } catch (NullPointerException npe) {
                // 响应内容缺失时按异常处理
                exception = npe;
            }
			Log.d("58_NetworkProxy", "url=" + request.getURI() + ";count=" + count
					+ "; exception=" + exception);
            if (!hasRetry || !isRetry) {
                break;
            }

			if (null != response) {
				// Consuming the old entity before the next attempt hands its pooled connection
				// back.
				try {
					if (null != response.getEntity()) {
						response.getEntity().consumeContent();
					}
				} catch (Exception e) {

				}
			}

			try {
				// Waits 200 ms between attempts; an interrupt just ends the wait early.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}

            count++;
        }

        // Only IOExceptions reach the caller, after the request is aborted. Any other failure is
        // swallowed, and the returned array holds the last response assigned, which may be null.
        // For example, if count 1 ends in ConnectTimeoutException, the loop retries; if count 2
        // fails the same way, retryRequest returns false and that exception is thrown.
        if (exception instanceof IOException) {
            request.abort();
            throw (IOException) exception;
        }
        
        // The second slot is never filled, so callers read the body from the response themselves.
        Object[] ret = new Object[2];
        ret[0] = response;

        return ret;
    }

    // 是否重连
    private static boolean retryRequest(Exception e, int request_count, HttpResponse response, boolean needStringResult) {
        boolean retry = false;
        // With request_count 1, a listed exception or a retryable response returns true; from 2 on
        // the answer is always false.
        if(request_count < RETRY_COUNT) {
        if (e instanceof NullPointerException) {
            retry = true;
            } else if (e instanceof NoHttpResponseException) {
            // 服务器没有响应，建议重试
            retry = true;
            } else if (e instanceof ConnectTimeoutException) {
                // ConnectTimeoutException
                retry = true;
            } else if (e instanceof SocketException) {
                // SocketException
                retry = true;
            } else if (e == null) {
                // wap网关返回的wml页面需要重试
                Header contenttypeHeader = response.getEntity().getContentType();
                // The content type must contain vnd.wap.wml after at least one character, as in
                // text/vnd.wap.wml; such a page counts as retryable.
                if (contenttypeHeader != null) {
                    String contenttype = contenttypeHeader.getValue();
                    if (contenttype != null && contenttype.indexOf("vnd.wap.wml") > 0) {
                            return true;
                    }
                }
                // 307和502状态需要重试
                int status = response.getStatusLine().getStatusCode();
                // Status 307 or 502 counts as retryable; any other status, including other errors,
                // does not.
                if (status == 307 || status == 502) {
                    retry = true;
                }
            }
        }
        return retry;
    }

    private static HttpResponse executeHttpRequest(HttpClient httpClient, HttpRequestBase httpRequest) throws IOException {
        // Expired pooled connections are closed before every execution.
        httpClient.getConnectionManager().closeExpiredConnections();
        return httpClient.execute(httpRequest);
    }
    
    private static void setupNetwork(HttpRequestBase httpRequestOrigin) {
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        // With no host or a port of -1, the request's params are left as they were, including any
        // proxy set by an earlier call.
        if (!TextUtils.isEmpty(host) && port != -1) {
            HttpHost httpHost = new HttpHost(host, port);
            httpRequestOrigin.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
        }
    }
    
    private static void removeProxy(HttpRequestBase httpRequestOrigin) {
        httpRequestOrigin.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    }

    public static int getApn() {
        return NetworkProxy.mApn;
    }
    
    public static String getApnName() {
        return NetworkProxy.mApnName;
    }

	/**
	 * Network is connected
	 * 
	 * @return true -> connected false -> unconnected or unknow
	 */
	public static boolean isConnected() {
		return mIsConnected;
	}

	/**
	 * Sets mIsConnected from the active network: false when there is none or when it is not
	 * connected.
	 */
	public static boolean judgeNetworkIsConnected(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info != null) {
			Log.d("58_NetworkProxy", "Network Type  = " + info.getTypeName());
			Log.d("58_NetworkProxy", "Network State = " + info.getState());

			if (info.isConnected()) {
				Log.i("58_NetworkProxy", "Network connected");
				mIsConnected = true;
			} else {
				mIsConnected = false;
			}

		} else {
			Log.e("58_NetworkProxy", "Network unavailable");
			mIsConnected = false;
		}

		return mIsConnected;
	}
}
