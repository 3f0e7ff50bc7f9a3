/*
 * Downloads one URL into a fixed file name in a loading-image folder under the app's private files
 * directory, retrying with HTTP range requests and reporting the result to an optional Handler.
 * The constructor creates that folder and a .nomedia marker first, so construction can throw.
 * Bytes go to the name plus DOWNSUFFIX and are renamed to the final name only after a complete
 * read, so the final file is replaced only when a download finishes. The static picFile and
 * picFastFile look up saved images by fixed names, preferring .jpg over .png.
 */
package net.zalvavik.android.lib.util.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.dumpcatcher.logging.Log;

/**
 * Each instance is tied to one folder and one file name. requestResources runs its network I/O on
 * the calling thread, and Android rejects network calls on the main thread.
 */
public class DownFileUtils {
    private static final String TAG = "DownFileUtils";

    private File mDirectory;
    private String mFileName;

    /**
     * Construct a DownFileUtils, if necessary - this may do the side-effect of
     * creating the storage directory. If a .nomedia file doesn't exist in the
     * storage directory, one will be created.
     *
     * @param fileName the name of the file the download is stored as
     */
    public DownFileUtils(Context context, String fileName) {
        // Internal app storage: the path becomes <filesDir>/loadingImg.
        String path = context.getFilesDir()
                + File.separator + UtilLibConstant.DOWNLOAD_LOADING_PATH;
        File storageDirectory = new File(path);
        // Throws if the folder or its marker cannot be made, so no instance exists without its
        // folder.
        createDirectory(storageDirectory);

        this.mDirectory = storageDirectory;
        this.mFileName = fileName;
    }

    /**
     * get loading img local path
     *
     * @param filePath
     * @return
     */
    public static String picFile(String filePath) {
        // Returns null when neither image exists. The .jpg check comes first, so if both
        // loading_img.jpg and loading_img.png exist, the .jpg path is returned.
        String picPath = null;
        if (new File(filePath + File.separator + UtilLibConstant.DOWNLOAD_LOADING_PIC_NAME + ".jpg").exists()) {
            picPath = filePath + File.separator + UtilLibConstant.DOWNLOAD_LOADING_PIC_NAME + ".jpg";
        } else if (new File(filePath + File.separator + UtilLibConstant.DOWNLOAD_LOADING_PIC_NAME + ".png").exists()) {
            picPath = filePath + File.separator + UtilLibConstant.DOWNLOAD_LOADING_PIC_NAME + ".png";
        }
        return picPath;
    }

    /**
     * get fast_send_speak loading img local path
     *
     * @param filePath
     * @return
     */
    public static String picFastFile(String filePath) {
        // Same lookup as picFile, but for the fast_speak_img base name.
        String picPath = null;
        if (new File(filePath + File.separator + UtilLibConstant.DOWNLOAD_FAST_LOADING_PIC_NAME + ".jpg").exists()) {
            picPath = filePath + File.separator + UtilLibConstant.DOWNLOAD_FAST_LOADING_PIC_NAME + ".jpg";
        } else if (new File(filePath + File.separator + UtilLibConstant.DOWNLOAD_FAST_LOADING_PIC_NAME + ".png").exists()) {
            picPath = filePath + File.separator + UtilLibConstant.DOWNLOAD_FAST_LOADING_PIC_NAME + ".png";
        }
        return picPath;
    }

    /**
     * Download the following <code>url</code> to sd card.
     */
    public void requestResources(Uri uri) {
        // With no handler, success and failure are both silent.
        requestResources(uri, null);
    }

    /**
     * Download the following <code>url</code> to sd card.
     */
    public void requestResources(Uri uri, final Handler handler) {
        // Allows five attempts by default.
        requestResources(uri, handler, 5);
    }

    /**
     * Download the following <code>url</code> to sd card.
     */
    public void requestResources(Uri uri, final Handler handler, int timer) {
        // curSize counts the bytes written by this call across all attempts. initSize stays 0
        // because any old partial file is deleted below, so each Range start equals curSize.
        long curSize = 0;
        long initSize = 0;
        // A zero or negative count still gets one attempt.
        if (timer <= 0) {
            timer = 1;
        }

        OutputStream os = null;
        HttpURLConnection conn = null;
        File file = getFile(mFileName + UtilLibConstant.DOWNSUFFIX);
        // A partial file left by an earlier call is deleted, so every call starts from byte 0 and
        // does not append to stale data.
        if (file.exists()) {
            file.delete();
            file = getFile(mFileName + UtilLibConstant.DOWNSUFFIX);
        }
        boolean isContinue = true;
        boolean isSuccess = false;
        // Stops on success, on thread interrupt, or after timer attempts.
        for (int i = 0; i < timer && isContinue && !isSuccess; i++) {
            Log.w(TAG, "&&&&&&&&&&&&& i=" + i + "; curSize=" + curSize);

            // An interrupt sets isContinue to false, which also suppresses the DOWNLOAD_FAILED
            // message at the end.
            if (Thread.currentThread().isInterrupted()) {
                isContinue = false;
                break;
            }

            try {
                URL url = new URL(uri.toString());

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                // Resumes where the last attempt stopped. For example, if an attempt wrote 4096
                // bytes and then threw, the next one asks for bytes=4096- and appends.
                conn.setRequestProperty("Range", "bytes="
                        + (initSize + curSize) + "-");
                conn.setRequestProperty("Connection", "Keep-Alive");

                int code = conn.getResponseCode();
                Log.w(TAG, "&&&&&&&&&&&&&code = " + code + "; i=" + i + "; curSize=" + curSize);
                // Only 206 Partial Content is accepted. A 200 reply from a server that ignores
                // Range writes nothing and uses up the attempt.
                if (code == HttpURLConnection.HTTP_PARTIAL) {

                    // -1 when the reply has no content-length (chunked). The value is not used
                    // afterwards.
                    long totalSize = conn.getContentLength();

                    InputStream is = new BufferedInputStream(conn.getInputStream());
                    // Append mode, so a retry continues the same partial file.
                    os = new BufferedOutputStream(new FileOutputStream(file, true));
                    byte[] buf = new byte[1024];

                    int len = 0;
                    while (true) {
                        // read returns -1 at end of stream, which ends the copy.
                        if ((len = is.read(buf)) <= 0) {
                            break;
                        }

                        os.write(buf, 0, len);
                        curSize += len;

                        // An interrupt mid-read keeps the partial file, skips the rename and
                        // success, and ends the outer loop.
                        if (Thread.currentThread().isInterrupted()) {
                            isContinue = false;
                            break;
                        }
                    }

                    // Closing flushes the buffered bytes before the file is renamed.
                    os.close();
                    if (isContinue) {
                        // A previous copy under the final name is removed first, so the rename can
                        // take its place.
                        if (getFile(mFileName).exists()) {
                            getFile(mFileName).delete();
                        }
                        file.renameTo(getFile(mFileName));
                        isSuccess = true;
                        // Sent from the download thread; the Handler delivers it on its own
                        // looper.
                        if (handler != null) {
                            handler.sendEmptyMessage(UtilLibConstant.DOWNLOAD_SUCCESS);
                        }
                        isSuccess = true;
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                // Any failure ends the attempt, such as a bad URL, a timeout, a missing stream or
                // a write error. The stream and connection are closed, and the next attempt
                // resumes at curSize.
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

        // Sent only when the attempts ran out without an interrupt and without success.
        if (isContinue && !isSuccess && handler != null) {
            handler.sendEmptyMessage(UtilLibConstant.DOWNLOAD_FAILED);

        }
    }

    /**
     * Create the storage directory, and <code>.nomedia</code> file if
     * necessary.
     *
     * @param storageDirectory the storage directory
     */
    private static final void createDirectory(File storageDirectory) {
        // The result of mkdirs is only logged. The logs that follow report the state of the folder
        // and two parent levels, and the check at the end decides whether to throw.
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

        // The marker tells Android media scanning to skip this folder.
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

        // Throws if the path is not a directory or the marker is still missing, even when no
        // earlier step threw.
        if (!storageDirectory.isDirectory() || !nomediaFile.exists()) {
            throw new RuntimeException(
                    "Unable to create storage directory and nomedia file.");
        }
    }

    /**
     * Returns the file object given a key.
     *
     * @param hash the key value
     * @return the associated <code>File</code>, even if it doesn't exist
     */
    public File getFile(String hash) {
        // Builds the path without checking that the file exists, and uses the name as given.
        return new File(mDirectory.toString() + File.separator + hash);
    }
}
