/*
 * Defines the client contract: build GET or POST requests from a URL and name/value pairs, and run
 * a prepared request through a Parser to produce a BaseType.
 */
package net.zalvavik.appcommons.http.json;

import java.io.IOException;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.android.lib.util.commons.CommException;
import net.zalvavik.appcommons.error.CommParseException;
import net.zalvavik.appcommons.parsers.json.Parser;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpApi {

    /**
     * Besides I/O and CommException failures, a body that cannot be parsed is declared as
     * CommParseException.
     */
    public BaseType doHttpRequest(HttpRequestBase httpRequest, Parser<? extends BaseType> parser) throws CommParseException, CommException, IOException;


    public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs);

    public HttpPost createHttpPost(String url, NameValuePair... nameValuePairs);

}
