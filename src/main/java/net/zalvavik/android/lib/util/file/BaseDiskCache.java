/*
 * The directory is made once, in the constructor. Each uid is a file name in that directory. store
 * writes to a ".download" file, then renames it to the uid, so exists and getInputStream see only
 * whole files while isRequestDown sees a download still in progress. cleanup and clear delete
 * files but always keep the .nomedia file that the constructor requires.
 */
package net.zalvavik.android.lib.util.file;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.dumpcatcher.logging.Log;

/**
 * A DiskCache in a directory on external storage: each uid is a file name there. A file is
 * written as uid + ".download" and renamed to uid once complete, so exists() never sees a
 * half-written file.
 */
public class BaseDiskCache implements DiskCache {
	private static final String TAG = "BaseDiskCache";

	/**
	 * Fixed at construction; every other method builds its paths from it.
	 */
	private final File mStorageDirectory;

	/**
	 * Uses (and creates, with a .nomedia file) external storage + "/dirPath/name".
	 *
	 * @throws IllegalStateException if the directory or its .nomedia file cannot be created
	 */
	public BaseDiskCache(String dirPath, String name) {
		File storageDirectory = new File(Environment.getExternalStorageDirectory(), dirPath + File.separator + name);
		// The result is not used; the isDirectory check below decides whether this worked.
		storageDirectory.mkdirs();
		File nomediaFile = new File(storageDirectory, UtilLibConstant.NOMEDIA);
		try {
			// createNewFile returns false when the file is already there, which is fine because
			// the exists check below covers both cases.
			nomediaFile.createNewFile();
		} catch (IOException e) {
			Log.d(TAG, "Unable to create .nomedia file", e);
		}
		// Fails when external storage is missing or read-only, so the cache is never built without
		// a usable directory.
		if (!storageDirectory.isDirectory() || !nomediaFile.exists()) {
			throw new IllegalStateException("Unable to create storage directory " + storageDirectory);
		}
		mStorageDirectory = storageDirectory;
	}

	public InputStream getInputStream(String uid) throws IOException {
		// Throws FileNotFoundException when nothing is stored for uid.
		return new FileInputStream(getFile(uid));
	}

	public File getFile(String uid) {
		// The uid is used as the file name as given, so a uid containing a separator points into a
		// subdirectory.
		return new File(mStorageDirectory, uid);
	}

	public boolean exists(String uid) {
		return getFile(uid).exists();
	}

	public String getRealPath(String uid) {
		return getFile(uid).getAbsolutePath();
	}

	/**
	 * Copies the stream into the file of uid and closes the stream. On failure the partial file is
	 * deleted and nothing is stored.
	 */
	public void store(String uid, InputStream inputStream) {
		// The same name plus DOWNSUFFIX, which isRequestDown checks while the copy runs.
		File tmp = getFile(uid + UtilLibConstant.DOWNSUFFIX);
		OutputStream os = null;
		try {
			os = new FileOutputStream(tmp);
			byte[] buf = new byte[2048];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			// Closed before the rename so every byte is written; os is set to null so the finally
			// block does not close it a second time.
			os.close();
			os = null;
			tmp.renameTo(getFile(uid));
		} catch (IOException e) {
			Log.d(TAG, "store failed: " + uid, e);
			// A failed copy removes its temp file, so isRequestDown returns false again and the
			// uid file is untouched.
			tmp.delete();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				// The caller's stream is always closed, on success or failure.
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	public void invalidate(String uid) {
		getFile(uid).delete();
	}

	/** Deletes stored files no bigger than MIN_FILE_SIZE_IN_BYTES (failed or empty downloads). */
	public void cleanup() {
		// listFiles returns null when the directory is gone or cannot be read, and then nothing is
		// deleted.
		File[] files = mStorageDirectory.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// .nomedia is empty and would fall under the size limit, so it is skipped by name.
			// Leftover .download files are small enough to be deleted too.
			if (!f.getName().equals(UtilLibConstant.NOMEDIA) && f.length() <= UtilLibConstant.MIN_FILE_SIZE_IN_BYTES) {
				f.delete();
			}
		}
	}

	/** Deletes every stored file, keeping the directory and its .nomedia file. */
	public void clear() {
		File[] files = mStorageDirectory.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!f.getName().equals(UtilLibConstant.NOMEDIA)) {
				f.delete();
			}
		}
	}

	/** True while a download of uid has been started and not completed (its .download file exists). */
	public boolean isRequestDown(String uid) {
		// Stays true after a failed store only if the temp file could not be deleted.
		return getFile(uid + UtilLibConstant.DOWNSUFFIX).exists();
	}
}
