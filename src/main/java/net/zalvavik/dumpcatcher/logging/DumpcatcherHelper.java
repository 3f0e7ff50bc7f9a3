/*
 * Static holder whose one entry point, sendLogs, does nothing; the private constructor prevents
 * instances.
 */
package net.zalvavik.dumpcatcher.logging;

/**
 * Sends collected logs to the crash-report (dumpcatcher) server.
 */
public final class DumpcatcherHelper {

	private DumpcatcherHelper() {
	}

	/**
	 * A no-op: the report server cannot be had, nothing is collected for it (see {@link Log}) and
	 * nothing in the app depends on the sending.
	 */
	public static void sendLogs(String tag) {
	}
}
