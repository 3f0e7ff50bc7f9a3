/*
 * Sends each request through executeHttpRequest of AbstractHttpApi on the DefaultHttpClient given
 * to the constructor and returns the BaseType that the parser builds. It adds no step of its own
 * before or after the request.
 */
package net.zalvavik;

import android.content.Context;

import java.io.IOException;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.appcommons.error.CommParseException;
import net.zalvavik.appcommons.http.json.AbstractHttpApi;
import net.zalvavik.appcommons.parsers.json.Parser;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The HTTP API AppHttpApiV1 talks through. Requests go out on the shared client, whose cookie
 * store carries the session; the reply is checked and parsed by AbstractHttpApi.
 */
public class HttpApiWithAuth extends AbstractHttpApi {

	public HttpApiWithAuth(DefaultHttpClient httpClient, Context context) {
		super(httpClient, context);
	}

	@Override
	public BaseType doHttpRequest(HttpRequestBase httpRequest,
			Parser<? extends BaseType> parser) throws CommParseException,
			CommException, IOException {
		// The request goes out as the caller built it, with no extra headers; parse and server
		// errors come back as the declared exceptions.
		return executeHttpRequest(httpRequest, parser);
	}
}
