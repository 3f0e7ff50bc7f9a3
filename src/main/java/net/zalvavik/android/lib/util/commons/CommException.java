/*
 * Checked exception with an optional extra string; sendLogToService logs a URL and message through
 * Log.s and returns this, so it can be thrown in one expression.
 */
package net.zalvavik.android.lib.util.commons;

import net.zalvavik.dumpcatcher.logging.Log;

public class CommException extends Exception {
    private static final long serialVersionUID = 1L;
    private String mExtra;

    public CommException(String msg) {
        super(msg);

    }

    public CommException(String msg, String extra) {
        super(msg);
        mExtra = extra;

    }

    public String getExtra() {

        return mExtra;
    }

    public CommException sendLogToService(String url, String msg) {
        Log.s("url=" + url, "message=" + msg);
        return this;
    }
}
