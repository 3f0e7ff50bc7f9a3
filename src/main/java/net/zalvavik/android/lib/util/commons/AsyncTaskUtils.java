/*
 * Cancels an AsyncTask only when one is given and it has not finished.
 */
package net.zalvavik.android.lib.util.commons;

import android.os.AsyncTask;

public class AsyncTaskUtils {

	/**
	 * Cancels a task that has not finished, interrupting its thread if it is running.
	 */
	public static void cancelTaskInterrupt(AsyncTask<?, ?, ?> task) {
		// Null-safe; a pending or running task is cancelled, and a finished one is left alone.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}
}
