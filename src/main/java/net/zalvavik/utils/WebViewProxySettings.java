/*
 * Copies the system's default proxy host and port into the process-wide http.proxyHost and
 * http.proxyPort properties, or clears them. Being System properties, they affect every HTTP
 * connection in the process that honours them.
 */
package net.zalvavik.utils;

import android.content.Context;
import android.net.Proxy;

/**
 * Points web traffic at the carrier's proxy on the APNs that need one, or takes it away again.
 * The proxy is the system default one, passed on through the standard http.proxy properties.
 */
public class WebViewProxySettings {

	@SuppressWarnings("deprecation")
	public static void setDefaultProxy(Context context) {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// No host or a port of -1 means no proxy is configured, so an earlier proxy setting is
		// cleared rather than left in place.
		if (host == null || port == -1) {
			cancelProxy(context);
			return;
		}
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void cancelProxy(Context context) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
