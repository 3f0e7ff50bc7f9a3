/*
 * Fetches one picture over HTTP into a fixed file under external storage. Each call to downThread
 * starts a new thread that runs download. download writes the body to a ".download" file beside
 * the target and renames it over cp1.png only after the whole body has been copied. Any exception
 * removes the partial file and leaves the previous picture in place.
 */
package net.zalvavik.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the splash picture in a background thread to
 * external storage + LOCAL_DIR + package name + "/cp1.png", where LaunchActivity reads it.
 */
public class DownLoadImg {

	private static final String TAG = "DownLoadImg";

	/** Folder under the external storage root; the package name and the file name follow. */
	public static final String LOCAL_DIR = "/Android/data/";

	private static final String FILE_NAME = "cp1.png";

	private final String mPackageName;

	public DownLoadImg(String packageName) {
		mPackageName = packageName;
	}

	/** Starts the download; a finished download replaces the previous picture. */
	public void downThread(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url);
			}
		}).start();
	}

	private void download(String url) {
		// LOCAL_DIR ends with a slash, so the package name is appended directly to give the app's
		// folder under Android/data.
		File dir = new File(Environment.getExternalStorageDirectory() + LOCAL_DIR + mPackageName);
		File part = new File(dir, FILE_NAME + ".download");
		HttpURLConnection conn = null;
		try {
			// The result of mkdirs is not checked; if the folder is missing, opening the output
			// stream throws and the catch removes the partial file.
			dir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 20 seconds to connect and 20 seconds per read; a stall past either throws
			// into the catch.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// Any status other than 200 returns here before anything is written, leaving the old
			// picture.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// The output is closed before the rename, so the bytes are flushed to the file
				// before it replaces cp1.png.
				out.close();
				in.close();
			}
			// Renamed only when complete, so a broken download never shows as the splash.
			part.renameTo(new File(dir, FILE_NAME));
		} catch (Exception e) {
			Log.e(TAG, "download " + url, e);
			// Deletes only the partial file; an existing cp1.png is untouched.
			part.delete();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
