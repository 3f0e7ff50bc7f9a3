/*
 * Holds the process-wide disk cache and HTTP client that the image loaders use. setInstance
 * chooses external or internal storage and builds the single instance that getInstance returns.
 * The loaders call exists to look for a cached copy, requestResources to download one and
 * getRealPath to locate it for decoding. Each cached file is named by the URL-encoded request URI
 * inside one storage directory. Downloads are written under a temporary suffix and renamed only
 * once complete.
 */
package net.zalvavik.appcommons.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import net.zalvavik.android.lib.util.commons.LogUtil;
import net.zalvavik.android.lib.util.commons.UtilLibConstant;
import net.zalvavik.android.lib.util.file.FileUtils;
import net.zalvavik.android.lib.util.network.HttpClientUtils;
import net.zalvavik.android.lib.util.network.NetworkProxy;
import net.zalvavik.dumpcatcher.logging.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoaderUtils {
    private static final String TAG = LogUtil.makeLogTag(ImageLoaderUtils.class);

    private final static String DOWNSUFFIX = ".download";

    private static ImageLoaderUtils mImageLoaderUtils = null;
    private DefaultHttpClient mHttpClient;
    private File mStorageDirectory;
    public DiskState diskState;

    /**
     * Throws unless setInstance has already run, so setInstance must be called with a Context
     * before any loader processes a request.
     */
    public static ImageLoaderUtils getInstance() {
        if (mImageLoaderUtils == null)
            throw new RuntimeException("the ImageLoaderUtils is null");
        return mImageLoaderUtils;
    }

    /**
     * Uses external storage whenever it is mounted. Otherwise it chooses internal storage only
     * when FileUtils.getCapability reports more than 500 for the app's files directory, and falls
     * back to external. Each call replaces the previous instance.
     */
    public static void setInstance(Context c) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mImageLoaderUtils = new ImageLoaderUtils(c, DiskState.ExternalDisk);
        } else if (FileUtils.getCapability(c.getFilesDir()) > 500) {
            mImageLoaderUtils = new ImageLoaderUtils(c, DiskState.InternalDisk);
        } else {
            mImageLoaderUtils = new ImageLoaderUtils(c, DiskState.ExternalDisk);
        }
    }

    /**
     * Once the directory holds more than 100 entries, deletes the first 50 names (100 on internal
     * storage) in the order File.list returns them. That order is not by age. For example, 130
     * files on external storage leave 80, and 100 or fewer files leave the directory untouched.
     */
    public void cleanupSimple() {
        int maxNumFiles = 100;
        int numFilesToDelete = 50;
        if(diskState==DiskState.InternalDisk) {
            numFilesToDelete = 100;
        }
        String[] children = mStorageDirectory.list();
        if (children != null) {
            Log.e(TAG, "Found disk cache length to be: " + children.length);
            if (children.length > maxNumFiles) {
                Log.e(TAG, "Disk cache found to : " + children);
                int childCount = children.length;
                for (int i = 0; (i < numFilesToDelete) && (i < childCount); i++) {
                    final File child = new File(mStorageDirectory, children[i]);
                    Log.e(TAG, "  deleting: " + child.getName());
                    child.delete();
                }
            }
        }
    }

    public enum DiskState {
        ExternalDisk,
        InternalDisk
    }

    /**
     * the download is complete and succeed
     */
    public static final int DOWNLOAD_SUCESSED = 11;

    /**
     * the download is interrupt and failed.
     */
    public static final int DOWNLOAD_FAILED = 9;

    /**
     * update the download progress
     */
    public static final int UPDATE_DOWNLOAD_PROGRESS = 10;

    private ImageLoaderUtils(Context c, DiskState diskstate) {
        diskState = diskstate;
        File storage;
        if (diskstate == DiskState.InternalDisk) {
            storage = c.getFilesDir();
        } else {
            storage = Environment.getExternalStorageDirectory();
        }

        mHttpClient = HttpClientUtils.createHttpClient(TIMEOUT);
        File directory = new File(storage, UtilLibConstant.STORAGE);
        // Created at construction; checkDirectory recreates it if it is removed later.
        createDirectory(directory);
        mStorageDirectory = directory;
    }

    public void checkDirectory() {
        if (!mStorageDirectory.exists())
            mStorageDirectory.mkdirs();
    }

    /**
     * Closes expired pooled connections before each request. An UnknownHostException is replaced
     * by a new one with a fixed message, and any other IOException aborts the request before being
     * rethrown.
     */
    HttpResponse executeHttpRequest(HttpRequestBase request) throws IOException {
        try {
            mHttpClient.getConnectionManager().closeExpiredConnections();
            return mHttpClient.execute(request);
        } catch (UnknownHostException e) {
            throw new UnknownHostException("网络有问题，请重试");
        } catch (IOException e) {
            request.abort();
            throw e;
        }
    }

    /**
     * if ImageLoader not find the image in cache, this method will request
     * resources from network
     *
     * @param isneedcache if set true then will cache the image to sdcard
     */
    public Bitmap requestResources(Uri uri, boolean isneedcache) {
        Bitmap bitmap = null;
        HttpGet httpget = null;
        try {
            Log.d("58", "Requesting: " + uri);
            httpget = new HttpGet(uri.toString());
            NetworkProxy.setHttpProxy(httpget);

            // A bitmap is returned only when isneedcache is false and the reply is 200. When
            // caching, the body goes to disk and null is returned, and every caught failure also
            // yields null, so callers check success with exists.
            HttpResponse response = mHttpClient.execute(httpget);

            // A reply with header isdefault set to "1" counts as no image: nothing is stored or
            // decoded.
            if (response.containsHeader("isdefault")) {
                Header isDefault = response.getFirstHeader("isdefault");
                Log.d(TAG, "isDefault.getValue() : " + isDefault.getValue());
                String dv = isDefault.getValue();
                if (null != dv && "1".equals(dv)) {
                    return null;
                }
            }

            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                if (isneedcache) {
                    String key = getKey(uri);
                    // store reads the whole entity stream inside this try, before the finally
                    // aborts the request.
                    store(key, content);
                } else {
                    bitmap = BitmapFactory.decodeStream(content);
                }
                Log.d("58", "Request successful: " + uri);
            }
        } catch (IllegalArgumentException ex) {
            Log.d("network", "IllegalArgumentException", ex);
        } catch (IOException ex) {
            Log.d("network", "IOException", ex);
        } catch (Exception ex) {
            Log.d("network", "Exception=" + ex);

        } finally {
            // Releases the connection of a reply left unread (isdefault, not 200, copy cut off).
            if (httpget != null) {
                httpget.abort();
            }
            Log.d("58", "Request finished: " + uri);
        }
        return bitmap;
    }

    /**
     * default is cache the image to sdcard
     *
     * @param uri
     */
    public void requestResources(Uri uri) {
        requestResources(uri, true);
    }

    /**
     * Writing to key + ".download" and renaming to key only at the end means exists never sees a
     * half-written file.
     */
    public void store(String key, InputStream is) {
        Log.d("58", "store: " + key);
        is = new BufferedInputStream(is);
        File saveFile = getFile(key + DOWNSUFFIX);
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(saveFile));
            final byte[] bytes = new byte[2048];
            int count;
            int total = 0;

            while ((count = is.read(bytes)) > 0) {
                // Loaders interrupt their threads to cancel, and that lands here; the IOException
                // path below deletes the partial file.
                if (Thread.currentThread().isInterrupted()) {
                    Log.d("ly", "throw new IOException Thread.currentThread().isInterrupted()");
                    os.close();
                    throw new IOException("the download is canceled!");
                }
                os.write(bytes, 0, count);
                total += count;
            }
            os.close();
            saveFile.renameTo(getFile(key));
            Log.d("network", "store complete: " + key);
        } catch (IOException ex) {
            Log.d("network", "store failed to store: " + key, ex);
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore close exceptions
                }
            }
            if (saveFile.exists()) {
                saveFile.delete();
            }
        } catch (Exception ex) {
            Log.d("network", "store failed to store: " + key, ex);
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore close exceptions
                }
            }

        }
    }

    /**
     * Wraps the stream in a GZIPInputStream when Content-Encoding contains "gzip"; a null stream,
     * header or value returns the raw stream unchanged.
     */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        if (responseStream == null)
            return responseStream;
        Header header = entity.getContentEncoding();
        if (header == null)
            return responseStream;
        String contentEncoding = header.getValue();
        if (contentEncoding == null)
            return responseStream;
        if (contentEncoding.contains("gzip"))
            responseStream = new GZIPInputStream(responseStream);
        return responseStream;
    }

    public boolean exists(Uri uri) {
        String key = getKey(uri);
        return getFile(key).exists();
    }

    /**
     * Gives the same path that getFile(getKey(uri)) points to, as a string for the PicUtils
     * decoders.
     */
    public String getRealPath(Uri uri) {

        return mStorageDirectory.toString() + File.separator + getKey(uri);
    }

    private String getKey(Uri uri) {
        return Uri.encode(uri.toString());
    }

    private static final void createDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public File getFile(String name) {
        String filename = mStorageDirectory.toString() + File.separator + name;
        return new File(filename);
    }

    private static final int TIMEOUT = 10;
}
