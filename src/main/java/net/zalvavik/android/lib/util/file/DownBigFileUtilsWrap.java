package net.zalvavik.android.lib.util.file;

import android.net.Uri;
import android.os.Handler;

import java.io.File;

/**
 * Forwards to a DownBigFileUtils when one was given. Otherwise every call is a no-op with a fixed
 * result.
 */
public class DownBigFileUtilsWrap {

    /**
     * 真实的DownBigFileUtils
     */
    private DownBigFileUtils mDownBigFileUtils;

    /**
     * Constructor DownBigFileUtilsWrap
     * @param downBigFileUtils
     */
    public DownBigFileUtilsWrap(DownBigFileUtils downBigFileUtils) {
        mDownBigFileUtils = downBigFileUtils;
    }

    /**
     * Constructor DownBigFileUtilsWrap
     */
    public DownBigFileUtilsWrap() {
        // With this constructor, downloads do nothing, exists is false, getRealPath is "" and
        // getFile is null.
        mDownBigFileUtils = null;
    }

    /**
     * requestResources: Download the following <code>url</code> to sd card.
     * @param uri
     */
    public void requestResources(Uri uri) {
        if (mDownBigFileUtils != null) {
            mDownBigFileUtils.requestResources(uri);
        }
    }

    /**
     * requestResources: Download the following <code>url</code> to sd card.
     * @param uri
     * @param handler
     */
    public void requestResources(Uri uri, Handler handler) {
        if (mDownBigFileUtils != null) {
            mDownBigFileUtils.requestResources(uri, handler);
        }
    }

    /**
     * requestResources: Download the following <code>url</code> to sd card.
     * @param uri
     * @param handler
     * @param timer
     */
    public void requestResources(Uri uri, final Handler handler, int timer) {
        if (mDownBigFileUtils != null) {
            mDownBigFileUtils.requestResources(uri, handler, timer);
        }
    }

    /**
     * exists: Check the existence of a given <code>url</code> in the file system.
     * @param uri the given url
     * @return <code>true</code> if there is a file could be associated with this
     *         <code>url</code>, <code>false</code> otherwise.
     */
    public boolean exists(Uri uri) {
        if (mDownBigFileUtils != null) {
            return mDownBigFileUtils.exists(uri);
        } else {
            // No wrapped instance, so nothing can exist.
            return false;
        }
    }

    /**
     * getRealPath: Get the real path of a given url
     * @param uri
     * @return String
     */
    public String getRealPath(Uri uri) {

        if (mDownBigFileUtils != null) {
            return mDownBigFileUtils.getRealPath(uri);
        } else {
            // Empty string rather than null when nothing is wrapped.
            return "";
        }
    }

    /**
     * getFile: Returns the file object given a key.
     * @param hash the key value
     * @return the associated <code>File</code>, even if it doesn't exist
     */
    public File getFile(String hash) {

        if (mDownBigFileUtils != null) {
            return mDownBigFileUtils.getFile(hash);
        } else {
           // Callers must handle null here, unlike the wrapped getFile.
           return null;
        }
    }
}
