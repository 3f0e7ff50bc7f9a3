/*
 * JUnit rule that starts ApiServer on loopback before each test and stops it after. Port 0 lets
 * the system choose a free port, and baseUrl() is written to the static HTTP_API_DOMAIN so that
 * all of the app's API calls reach this server.
 */
package net.zalvavik;

import apiserver.ApiServer;

import net.zalvavik.android.lib.util.commons.UtilLibConstant;

import org.junit.rules.ExternalResource;

/** Starts the server replacement from stubs/ on 127.0.0.1 and points the app at it. */
public class ServerRule extends ExternalResource {

    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start("127.0.0.1", 0);
        UtilLibConstant.HTTP_API_DOMAIN = server.baseUrl();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
