/*
 * Static file helpers: free space in whole megabytes, and writing UTF-8 text to a stream that is
 * closed afterwards.
 */
package net.zalvavik.android.lib.util.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Free space, in MB, that the app can use on the file system holding dir.
	 */
	public static long getCapability(File dir) {
		// Integer division rounds down, e.g. 1,572,864 usable bytes gives 1.
		return dir.getUsableSpace() / (1024 * 1024);
	}

	/**
	 * Writes text as UTF-8 to out and closes it.
	 */
	public static void save(OutputStream out, String text) throws IOException {
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			// The stream is closed even when the write throws, so callers must not reuse out.
			out.close();
		}
	}
}
