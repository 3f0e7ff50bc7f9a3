package net.zalvavik.android.lib.util.file;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.dumpcatcher.logging.Log;

/**
 * Downloads large files into a directory on external storage. A partial file is kept between calls
 * and resumed with an HTTP Range request.
 */
public class DownBigFileUtils {
    private static final String TAG = "DownBigFileUtils";

    /**
     * One instance per directory name, reused by every caller that asks for the same dir.
     */
    private static final Map<String, DownBigFileUtils> sMap = new HashMap<String, DownBigFileUtils>();

    private File mStorageDirectory;

    /**
     * Get the shared instance of DownBigFileUtils for the given directory.
     *
     * @return the DownBigFileUtils instance for this directory.
     */
    public static DownBigFileUtils getDefaultInstance(String dir) {
        // If the constructor throws, nothing is cached, so the next call tries to create the
        // directory again.
        DownBigFileUtils fileUtils = sMap.get(dir);
        if (fileUtils == null) {
            fileUtils = new DownBigFileUtils(dir);
            sMap.put(dir, fileUtils);
        }

        return fileUtils;
    }

    /**
     * Construct a DownBigFileUtils, if necessary - this may do the side-effect of creating
     * the storage directory. If a .nomedia file doesn't exist in the storage
     * directory, one will be created.
     *
     * @param dir a directory on external storage used to store the resources
     */
    private DownBigFileUtils(String dir) {
        // Example: dir "apputils/x" becomes the external storage root + "/apputils/x".
        File storageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + dir);
        createDirectory(storageDirectory);
        this.mStorageDirectory = storageDirectory;
    }

    /**
     * Download the following <code>url</code> to sd card.
     */
    public void requestResources(Uri uri) {
        requestResources(uri, null);
    }

    /**
     * Download the following <code>url</code> to sd card.
     */
    public void requestResources(Uri uri, final Handler handler) {
        requestResources(uri, handler, 5);
    }

    /**
     * Download the following <code>url</code> to sd card.
     */
    public void requestResources(Uri uri, final Handler handler, int timer) {
        // curSize counts bytes written during this call. initSize is what an earlier call left in
        // the .download file. The Range start is their sum.
        long curSize = 0;
        long initSize = 0;
        // A zero or negative count still makes one attempt.
        if (timer <= 0) {
            timer = 1;
        }

        OutputStream os = null;
        HttpURLConnection conn = null;
        // Data goes to key + ".download" until complete, so exists() never reports a half-written
        // file.
        File file = getFile(getKey(uri) + UtilLibConstant.DOWNSUFFIX);
        if (file.exists()) {
            initSize = file.length();
        }
        boolean isContinue = true;
        boolean isSuccess = false;
        // At most timer attempts, each on a new connection. The loop stops early on success or
        // interrupt.
        for (int i = 0; i < timer && isContinue && !isSuccess; i++) {
            Log.w(TAG, "&&&&&&&&&&&&& i=" + i + "; curSize=" + curSize);

            // An interrupt before an attempt leaves the partial file for a later call and sends no
            // failure message.
            if (Thread.currentThread().isInterrupted()) {
                isContinue = false;
                break;
            }

            try {
                URL url = new URL(uri.toString());

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Range", "bytes="
                        + (initSize + curSize) + "-");
                conn.setRequestProperty("Connection", "Keep-Alive");

                int code = conn.getResponseCode();
                Log.w(TAG, "&&&&&&&&&&&&&code = " + code + "; i=" + i + "; curSize=" + curSize);
                // Only a 206 Partial Content reply is written. Any other status, including 200,
                // uses up an attempt without writing anything.
                if (code == HttpURLConnection.HTTP_PARTIAL) {

                    // In a 206 reply, content-length is the number of bytes from the Range start
                    // to the end; with the bytes of earlier attempts of this call added, totalSize
                    // counts from initSize. A missing header makes parseLong throw, which ends the
                    // attempt.
                    long totalSize = Long.parseLong(conn
                            .getHeaderField("content-length")) + curSize;

                    InputStream is = new BufferedInputStream(conn.getInputStream());
                    // Opened in append mode, so new bytes continue after those already on disk.
                    os = new BufferedOutputStream(new FileOutputStream(file, true));
                    byte[] buf = new byte[1024];

                    int len = 0;
                    while (true) {
                        // Progress is posted before every read. The first value reflects only
                        // initSize, and the last one, sent before the end-of-stream read, reflects
                        // the full count.
                        if (handler != null) {
                            // Example: 400 bytes on disk, content-length 600, 300 bytes read so
                            // far: (300+400)*100/(600+400) = 70 percent.
                            Message msg = handler.obtainMessage(
                                    UtilLibConstant.UPDATE_DOWNLOAD_PROGRESS, (curSize + initSize)
                                            * 100 / (totalSize + initSize)
                            );
                            // Drops any queued progress message first, so at most one is pending.
                            handler.removeMessages(UtilLibConstant.UPDATE_DOWNLOAD_PROGRESS);
                            handler.sendMessage(msg);
                        }
                        if ((len = is.read(buf)) <= 0) {
                            break;
                        }

                        os.write(buf, 0, len);
                        curSize += len;

                        // An interrupt mid-stream keeps the bytes written so far and skips the
                        // rename, so a later call resumes from them.
                        if (Thread.currentThread().isInterrupted()) {
                            isContinue = false;
                            break;
                        }
                    }

                    os.close();
                    if (isContinue) {
                        file.renameTo(getFile(getKey(uri)));
                        isSuccess = true;
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.w(TAG, "Exception=" + e.getMessage());
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e1) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // The failure message is sent only when every attempt ran without success and without an
        // interrupt. No success message is ever sent.
        if (isContinue && !isSuccess && handler != null) {
            handler.sendEmptyMessage(UtilLibConstant.DOWNLOAD_FAILED);

        }
    }

    /**
     * Check the existence of a given <code>uri</code> in the file system.
     *
     * @param uri the given uri
     * @return <code>true</code> if there is a file could be associated with this
     *         <code>uri</code>, <code>false</code> otherwise.
     */
    public boolean exists(Uri uri) {
        return getFile(getKey(uri)).exists();
    }

    /**
     * Returns the file object given a key.
     *
     * @param hash the key value
     * @return the associated <code>File</code>, even if it doesn't exist
     */
    public File getFile(String hash) {
        return new File(mStorageDirectory.toString() + File.separator + hash);
    }

    /**
     * Get the real path of a given url
     *
     * @param uri the given url
     * @return The string of real path
     */
    public String getRealPath(Uri uri) {
        return mStorageDirectory.toString() + File.separator + getKey(uri);
    }

    /**
     * Get the key for storing/fetching files.
     *
     * @param uri the uri to get the key for
     * @return the encoded last path segment without query, used as the file name.
     */
    private String getKey(Uri uri) {
        String url = uri.toString();
        int index = url.indexOf("?");
        if (index != -1) {
            url = url.substring(0, index);
        }

        int i = url.lastIndexOf("/");
        // If the path ends in "/", the whole URL without its query is encoded as the name.
        if (i > 0 && i < url.length() - 1) {
            url = url.substring(i + 1);
        }
        return Uri.encode(url);
    }

    /**
     * Create the storage directory, and <code>.nomedia</code> file if
     * necessary.
     *
     * @param storageDirectory the storage directory
     */
    private static final void createDirectory(File storageDirectory) {
        // Makes the directories if they are missing, then logs the state of the directory and its
        // two parents.
        if (!storageDirectory.exists()) {
            Log.d(TAG, "Trying to create storageDirectory: "
                    + storageDirectory.mkdirs());
            Log.d(TAG, "Exists: " + storageDirectory + " "
                    + storageDirectory.exists());
            Log.d(TAG, "State: " + Environment.getExternalStorageState());

            Log.d(TAG, "Isdir: " + storageDirectory + " "
                    + storageDirectory.isDirectory());
            Log.d(TAG, "Readable: " + storageDirectory + " "
                    + storageDirectory.canRead());
            Log.d(TAG, "Writable: " + storageDirectory + " "
                    + storageDirectory.canWrite());

            File tmp = storageDirectory.getParentFile();
            Log.d(TAG, "Exists: " + tmp + " " + tmp.exists());
            Log.d(TAG, "Isdir: " + tmp + " " + tmp.isDirectory());
            Log.d(TAG, "Readable: " + tmp + " " + tmp.canRead());
            Log.d(TAG, "Writable: " + tmp + " " + tmp.canWrite());

            tmp = tmp.getParentFile();
            Log.d(TAG, "Exists: " + tmp + " " + tmp.exists());
            Log.d(TAG, "Isdir: " + tmp + " " + tmp.isDirectory());
            Log.d(TAG, "Readable: " + tmp + " " + tmp.canRead());
            Log.d(TAG, "Writable: " + tmp + " " + tmp.canWrite());
        }

        File nomediaFile = new File(storageDirectory, UtilLibConstant.NOMEDIA);
        if (!nomediaFile.exists()) {
            try {
                Log.d(TAG, "Created file: " + nomediaFile + " "
                        + nomediaFile.createNewFile());
            } catch (IOException e) {
                Log.d(TAG,
                        "Unable to create .nomedia file for some reason.", e);
                throw new IllegalStateException(
                        "Unable to create nomedia file.");
            }
        }

        // Throws if the directory or .nomedia still does not exist, so a constructed instance
        // always has both.
        if (!storageDirectory.isDirectory() || !nomediaFile.exists()) {
            throw new RuntimeException(
                    "Unable to create storage directory and nomedia file.");
        }
    }
}
