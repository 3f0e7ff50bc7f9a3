/*
 * Sends form-encoded GET and POST requests through a shared DefaultHttpClient, and either turns
 * the response into a BaseType through a Parser or throws CommException for a failing status.
 * doHttpGetRequest and doHttpPostRequest build the request with createHttpGet or createHttpPost,
 * which both drop null-valued parameters through stripNulls. They then pass it to
 * executeHttpRequest(request, parser), which runs it through NetworkProxy, follows redirects by
 * recursing, saves a UID from the PPU cookie into preferences and reports most failures through
 * sendLogToService. executeHttpRequestWithoutParse uses the plain executeHttpRequest(request)
 * instead and returns the body text. setProxy returns a copy of a request that goes either through
 * the system default proxy or through a fixed gateway address.
 */
package net.zalvavik.appcommons.http.json;

import android.content.Context;
import android.net.Proxy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.android.lib.util.commons.LogUtil;
import net.zalvavik.android.lib.util.commons.SharePersistentUtils;
import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.android.lib.util.network.EntityUtils;
import net.zalvavik.android.lib.util.network.NetworkProxy;
import net.zalvavik.appcommons.error.CommParseException;
import net.zalvavik.appcommons.parsers.json.JSONUtils;
import net.zalvavik.appcommons.parsers.json.Parser;
import net.zalvavik.dumpcatcher.logging.Log;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public abstract class AbstractHttpApi implements HttpApi {
    private static final String TAG = LogUtil.makeLogTag(AbstractHttpApi.class);

    /**
     * Shared client. Its cookie store is read after each 200 or 201 response, and its connection
     * manager is pruned before each plain execute.
     */
    private DefaultHttpClient mHttpClient;
    /**
     * Used only to read and save the USERID preference.
     */
    private Context mContext;

    public AbstractHttpApi(DefaultHttpClient httpClient, Context context) {
        mHttpClient = httpClient;
        mContext = context;
    }


    /**
     * Encodes the pairs as a UTF-8 query string and runs the request on the parsing path, so bad
     * statuses and parse errors reach the caller as exceptions.
     */
    public BaseType doHttpGetRequest(String url, Parser<? extends BaseType> parser, NameValuePair... nameValuePairs) throws IOException,
            CommException {
        HttpGet httpRequest = createHttpGet(url, nameValuePairs);
        return executeHttpRequest(httpRequest, parser);
    }

    /**
     * Sends the same pairs as a UTF-8 form body rather than a query string, with identical
     * response handling.
     */
    public BaseType doHttpPostRequest(String url, Parser<? extends BaseType> parser, NameValuePair... nameValuePairs) throws IOException, CommException {
        HttpPost httpRequest = createHttpPost(url, nameValuePairs);
        return executeHttpRequest(httpRequest, parser);
    }

    /**
     * Expects NetworkProxy.loopExecuteHttpRequest to return the response at index 0 and an
     * optional pre-read body string at index 1. A null response is reported as an unreachable
     * server.
     */
    protected BaseType executeHttpRequest(HttpRequestBase httpRequest, Parser<? extends BaseType> parser) throws IOException, CommException {
        Object[] objs = NetworkProxy.loopExecuteHttpRequest(mHttpClient, httpRequest);

        HttpResponse response = (HttpResponse) objs[0];
        String content = (String) objs[1];

        if (response == null) {
            throw new CommException("不能连接服务器, 重试...");
        }

        int statusCode = response.getStatusLine().getStatusCode();
        Log.d(TAG, "statusCode " + statusCode);
        // Only 200, 201 and a redirect that is followed successfully return a value. Every other
        // branch aborts the request and throws, and it reads the body first only where the body
        // goes into the message.
        switch (statusCode) {
        case HttpStatus.SC_OK:
        case HttpStatus.SC_CREATED:
            try {
                // The entity is read here only when the proxy helper did not already supply the
                // body, so it is not read twice.
                if (null == content) {
                    content = EntityUtils.toString(response.getEntity());
                }

                // Save the UID from the PPU cookie if no user id is stored yet
                List<Cookie> cookies = mHttpClient.getCookieStore().getCookies();
                if (cookies.isEmpty()) {
                    Log.d(TAG, "Cookie: Null");
                } else {
                    for (int i = 0; i < cookies.size(); i++) {
                        Cookie cookie = cookies.get(i);
                        if ("PPU".equals(cookie.getName())) {
                            Log.d(TAG, "Cookie : " + cookie.getName());
                            // The PPU value is split into &-separated key=value pairs. For
                            // example, "A=1&UID=42" yields UID with the value 42, which is saved
                            // only while USERID is still empty, so the first stored id is kept
                            // over later cookies.
                            String[] ppus = cookie.getValue().split("\\&");
                            for (int j = 0; j < ppus.length; j++) {
                                Log.d(TAG, "Cookie PPU : " + ppus[j].split("\\=")[0]);
                                // A limit of -1 keeps a trailing empty value, so "UID=" splits
                                // into ["UID", ""] and an empty id is what gets stored.
                                String[] ppusChild = ppus[j].split("\\=", -1);
                                if ("UID".equals(ppusChild[0])) {
                                    Log.d(TAG, "Cookie PPU UID : " + ppus[j]);

                                    String userid = SharePersistentUtils.getPerference(mContext, "USERID");
                                    if (StringUtils.isEmpty(userid)) {
                                        SharePersistentUtils.savePerference(mContext, "USERID", ppusChild[1]);
                                        Log.d(TAG, "Cookie save UID : " + ppusChild[1]);
                                    }

                                }
                            }
                        }
                    }
                }

                // The connection can be aborted before parsing because content already holds the
                // full body. Any abort error is ignored so that it cannot replace the parsed
                // result.
                try {
                    httpRequest.abort();
                } catch (Exception e) {
                }

                Log.d(TAG, "return str : " + content);
                // A CommParseException raised by consume2 is handled by the catch below.
                return JSONUtils.consume2(parser, content);
            } catch (CommParseException jex) {

                // The content type is collected only for the report. A missing entity or header is
                // logged and swallowed, which leaves contentType null.
                String contentType = null;
                try {
                    Header contentTypeHeader = response.getEntity().getContentType();
                    contentType = contentTypeHeader.getValue();
                } catch (Exception ex) {
                    Log.e("AbstractHttpApi", "HTTP Code: " + statusCode, jex);
                }
                httpRequest.abort();
                // The exception carries URL, APN and content-type details only when getApn() is
                // not 1. Otherwise the bare parse exception is rethrown.
                if (NetworkProxy.getApn() != 1) {
                    throw jex.sendLogToService(httpRequest.getURI().toString(), NetworkProxy.getApn() + "," + NetworkProxy.getApnName() + "; contentType = "
                            + contentType + "#\n" + jex.getMessage());
                }
                throw jex;
            }
        case HttpStatus.SC_MOVED_PERMANENTLY:
        case HttpStatus.SC_MOVED_TEMPORARILY:
        case HttpStatus.SC_TEMPORARY_REDIRECT:
            // When a location header is present, the same request object is re-run against the new
            // URI, recursing until a response is not a redirect. For example, 302 followed by 200
            // returns the parsed body of the second response.
            String fowardUrl = null;
            if (response.containsHeader("location")) {
                Header redirectUrl = response.getFirstHeader("location");
                fowardUrl = redirectUrl.getValue();
                try {
                    httpRequest.setURI(new URI(fowardUrl));
                    return executeHttpRequest(httpRequest, parser);
                } catch (CommException e) {
                    throw e;
                } catch (Exception e) {
                    httpRequest.abort();
                    throw new CommException(response.getStatusLine().toString()).sendLogToService(httpRequest.getURI().toString(), response.getStatusLine().toString()
                            + "#" + NetworkProxy.getApn() + "," + NetworkProxy.getApnName() + "; redirect url: " + fowardUrl + "; \n" + e.toString());
                }
            }

            // This point is reached only for a redirect without a location header, so the body and
            // every header are dumped into the report, with fowardUrl still null.
            String errorMsg = EntityUtils.toString(response.getEntity());
            StringBuilder strBuff = new StringBuilder();
            Header[] allHeader = response.getAllHeaders();
            if (allHeader != null && allHeader.length > 0)
                for (int i = 0; i < allHeader.length; i++) {
                    Header head = allHeader[i];
                    strBuff.append("Header " + i + "=>" + head.getName() + "=" + head.getValue() + "\n");
                }
            httpRequest.abort();
            throw new CommException(response.getStatusLine().toString(), errorMsg).sendLogToService(
                    httpRequest.getURI().toString(),
                    response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + "," + NetworkProxy.getApnName() + "; redirect url: " + fowardUrl + ";\n message: "
                            + errorMsg + ";\n " + strBuff.toString());

        // For 400 and 401 the response body becomes the exception's second argument, so it must be
        // read before the abort.
        case HttpStatus.SC_BAD_REQUEST:
            errorMsg = EntityUtils.toString(response.getEntity());
            httpRequest.abort();
            throw new CommException(response.getStatusLine().toString(), errorMsg).sendLogToService(
                    httpRequest.getURI().toString(),
                    response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + "," + NetworkProxy.getApnName());

        case HttpStatus.SC_UNAUTHORIZED:
            errorMsg = EntityUtils.toString(response.getEntity());
            httpRequest.abort();
            throw new CommException(response.getStatusLine().toString(), errorMsg).sendLogToService(
                    httpRequest.getURI().toString(),
                    response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + "," + NetworkProxy.getApnName());

        // For 404, 500, 504 and 408 the body is discarded with consumeContent, and the message
        // shows only the status.
        case HttpStatus.SC_NOT_FOUND: {
            response.getEntity().consumeContent();
            httpRequest.abort();
            throw new CommException(response.getStatusLine().toString()).sendLogToService(httpRequest.getURI().toString(),
                    response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + "," + NetworkProxy.getApnName());
        }
        case HttpStatus.SC_INTERNAL_SERVER_ERROR: {
            response.getEntity().consumeContent();
            httpRequest.abort();
            throw new CommException("服务器正在维护：" + statusCode + ", 重试...").sendLogToService(httpRequest.getURI().toString(),
                    response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + "," + NetworkProxy.getApnName());

        }
        case HttpStatus.SC_GATEWAY_TIMEOUT: {
            response.getEntity().consumeContent();
            httpRequest.abort();
            throw new CommException("网关请求超时：" + statusCode).sendLogToService(httpRequest.getURI().toString(),
                    response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + "," + NetworkProxy.getApnName());

        }
        case HttpStatus.SC_REQUEST_TIMEOUT: {
            response.getEntity().consumeContent();
            httpRequest.abort();
            throw new CommException("请求超时:" + statusCode).sendLogToService(httpRequest.getURI().toString(),
                    response.getStatusLine().toString() + "#" + NetworkProxy.getApn());

        }
        // For any other status, such as 503, the message carries the numeric code and the report
        // adds the content type and the body text.
        default:
            String contentType = null;
            try {
                Header contentTypeHeader = response.getEntity().getContentType();
                contentType = contentTypeHeader.getValue();
            } catch (Exception ex) {
                Log.e("AbstractHttpApi", "HTTP Code: " + statusCode, ex);
            }

            errorMsg = EntityUtils.toString(response.getEntity());
            httpRequest.abort();
            throw new CommException("不能连接服务器: " + statusCode + ", 重试...", errorMsg).sendLogToService(
                    httpRequest.getURI().toString(),
                    response.getStatusLine().toString() + "#" + NetworkProxy.getApn() + "," + NetworkProxy.getApnName() + "; contentType = " + contentType);
        }
    }

    /**
     * Maps statuses the same way as the parsing path but without proxy looping, redirect
     * following, cookie handling or remote reporting. For 200 and 201 it returns the raw body for
     * the caller to handle.
     */
    protected String executeHttpRequestWithoutParse(HttpRequestBase httpRequest) throws IOException, CommException {
        HttpResponse response = executeHttpRequest(httpRequest);

        int statusCode = response.getStatusLine().getStatusCode();
        switch (statusCode) {
        case HttpStatus.SC_OK:
        case HttpStatus.SC_CREATED:
            return EntityUtils.toString(response.getEntity());

        case HttpStatus.SC_BAD_REQUEST:
            Log.d(TAG, "HTTP Code: 400");
            throw new CommException(response.getStatusLine().toString(), EntityUtils.toString(response.getEntity()));

        case HttpStatus.SC_UNAUTHORIZED:
            // Bodies that are left out of the message are consumed so that the underlying
            // connection is released.
            response.getEntity().consumeContent();
            Log.d(TAG, "HTTP Code: 401");
            throw new CommException(response.getStatusLine().toString());

        case HttpStatus.SC_NOT_FOUND:
            response.getEntity().consumeContent();
            Log.d(TAG, "HTTP Code: 404");
            throw new CommException(response.getStatusLine().toString());

        case HttpStatus.SC_INTERNAL_SERVER_ERROR:
            response.getEntity().consumeContent();
            Log.e("AbstractHttpApi", "HTTP Code: 500");
            throw new CommException("server is down, try again later.");

        default:
            Log.d(TAG, "Default case for status code reached: " + response.getStatusLine().toString());
            response.getEntity().consumeContent();
            throw new CommException("can't connect to server: " + statusCode + ", try again later..");
        }
    }

    @Override
    public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
        Log.d(TAG, "creating HttpGet for: " + url);
        String query = URLEncodedUtils.format(stripNulls(nameValuePairs), HTTP.UTF_8);
        // The "?" is added only to a non-empty query, so a call with no usable pairs keeps the
        // bare url.
        if (query != null && query.length() != 0) {
            query = "?" + query;
        }
        HttpGet getMethod = new HttpGet(url + query);
        // Asks the server to close the connection after this response instead of keeping it alive.
        getMethod.setHeader("Connection", "close");
        Log.d(TAG, "Created: " + getMethod.getURI());
        return getMethod;
    }

    @Override
    public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs) {
        Log.d(TAG, "creating HttpPost for: " + url);
        HttpPost postMethod = new HttpPost(url);
        try {
            // An unsupported encoding becomes an unchecked IllegalArgumentException, so callers do
            // not have to catch it.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(stripNulls(nameValuePairs), HTTP.UTF_8);
            postMethod.setEntity(formEntity);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unable to encode http parameters.");
        }
        Log.d(TAG, "Created: " + postMethod);
        return postMethod;
    }

    /**
     * Keeps the pairs in their order and drops those whose value is null. Names are not checked
     * and duplicates are kept. Each element must be non-null because getValue is called on it.
     */
    protected List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < nameValuePairs.length; i++) {
            NameValuePair param = nameValuePairs[i];
            if (param.getValue() != null) {
                Log.d(TAG, "Param: " + param);
                params.add(param);
            }
        }
        return params;
    }

    @SuppressWarnings("deprecation")
    public final static HttpRequestBase setProxy(HttpRequestBase httpRequestOrigin, boolean usrDefault) {
        HttpRequestBase httpRequest = null;
        try {
            httpRequest = (HttpRequestBase) httpRequestOrigin.clone();
        } catch (Exception e) {
        }

        if (usrDefault) {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            Log.d(TAG, "proxy: " + proxyHost + ":" + proxyPort);
            // A null host or a port of -1 means there is no default proxy, so control falls
            // through to the gateway rewrite.
            if (proxyHost == null || proxyPort == -1) {
            } else {
                HttpHost prox = new HttpHost(proxyHost, proxyPort);
                HttpParams params = httpRequest.getParams();
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, prox);
                httpRequest.setParams(params);
                return httpRequest;
            }
        }

        // Route through the WAP gateway, passing the real host in X-Online-Host
        String hostAndPath = httpRequest.getURI().toString();
        if (hostAndPath.startsWith("http://")) {
            hostAndPath = hostAndPath.substring(7);
        }

        String path = "";
        String host = "";
        int index = hostAndPath.indexOf('/');
        if (index != -1) {
            host = hostAndPath.substring(0, index);
            path = hostAndPath.substring(index);
        } else {
            host = hostAndPath;
        }

        try {
            // The path is appended to a fixed gateway address, and the original host goes in
            // X-Online-Host. A URI syntax error leaves the copy's URI unchanged.
            httpRequest.setURI(new URI("http://10.0.0.172:80" + path));
            httpRequest.setHeader("X-Online-Host", host);
        } catch (Exception e) {
        }
        return httpRequest;
    }

    /**
     * Closes expired pooled connections first and then executes the request. An unknown host
     * becomes a CommException, and any other IOException aborts the request before it is rethrown.
     * No status check happens here.
     */
    HttpResponse executeHttpRequest(HttpRequestBase httpRequest) throws IOException, CommException {
        try {
            mHttpClient.getConnectionManager().closeExpiredConnections();
            return mHttpClient.execute(httpRequest);
        } catch (UnknownHostException e) {
            throw new CommException("无法连接至服务器");
        } catch (IOException e) {
            httpRequest.abort();
            throw e;
        }
    }

}
