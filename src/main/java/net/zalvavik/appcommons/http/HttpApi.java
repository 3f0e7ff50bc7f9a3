/*
 * Contract for building GET and POST requests from a URL and name-value parameters, then running a
 * request and turning the response into a BaseType through the given parser.
 */
package net.zalvavik.appcommons.http;

import java.io.IOException;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.appcommons.error.CommParseException;
import net.zalvavik.appcommons.parsers.Parser;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpApi {
	
	BaseType doHttpRequest(HttpRequestBase request, Parser<? extends BaseType> parser) 
			throws CommParseException, CommException, IOException;

	/**
	 * Parameters are varargs, so none may be passed.
	 */
	HttpGet createHttpGet(String url, NameValuePair ...params);
	
	HttpPost createHttpPost(String url, NameValuePair... params);
	
}
