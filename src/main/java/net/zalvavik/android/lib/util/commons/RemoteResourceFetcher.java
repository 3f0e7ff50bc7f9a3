/*
 * Two static helpers that pass calls straight on to HttpClientUtils and ImageLoaderUtils, so
 * callers here get the same client setup and gzip handling as the rest of the app.
 */
package net.zalvavik.android.lib.util.commons;

import java.io.IOException;
import java.io.InputStream;

import net.zalvavik.android.lib.util.network.HttpClientUtils;
import net.zalvavik.appcommons.loader.ImageLoaderUtils;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;

/**
 * HTTP helpers for fetching remote resources; both join the app's existing ones.
 */
public class RemoteResourceFetcher {

	/** The app's configured client (HttpClientUtils, default timeout). */
	public static HttpClient createHttpClient() {
		// A new client on each call, made by HttpClientUtils.
		return HttpClientUtils.createHttpClient();
	}

	/** The entity's content, gunzipped when its Content-Encoding says gzip. */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		return ImageLoaderUtils.getUngzippedContent(entity);
	}
}
