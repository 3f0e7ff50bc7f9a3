/*
 * Loads many images in parallel. Each getBitmap call becomes its own task on a cached thread pool.
 * The task downloads the image into the shared disk cache if it is absent, decodes it from that
 * file and hands the result to the callback on the pool thread. stop shuts the pool down and
 * interrupts running tasks, and a later getBitmap creates a fresh pool.
 */
package net.zalvavik.appcommons.loader;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.zalvavik.android.lib.util.picture.PicUtils;

public class ImageLoaderMany {
    private static final String TAG = "ImageLoaderMany";

    private boolean SQUARE_IMAGE;
    private int MINSIDELENGTH;
    private int MAXNUMOFPIXELS;

    private ExecutorService mExecutor;

    /**
     * The path comes back with the bitmap because tasks finish in any order, so one callback can
     * serve several requests.
     */
    public interface LoadedCallback {
        void run(String imagePath, Bitmap imageBitmap);
    }

    public void getBitmap(String imagePath, LoadedCallback imageLoadedRunnable, int tag) {
        if (mExecutor == null)
            start();
        WorkItem w = new WorkItem(imagePath, imageLoadedRunnable, tag);
        WorkerFetcher fetcher = new WorkerFetcher(w);
        mExecutor.execute(fetcher);
    }

    public ImageLoaderMany(boolean isSquare, int minsidelength, int maxnumofpixels) {
        this.SQUARE_IMAGE = isSquare;
        this.MINSIDELENGTH = minsidelength;
        this.MAXNUMOFPIXELS = maxnumofpixels;
        start();
    }

    private void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newCachedThreadPool();
        }
    }

    /**
     * shutdownNow interrupts running tasks; their interrupt checks then skip the callback and
     * recycle any decoded bitmap.
     */
    public void stop() {
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    private class WorkerFetcher implements Runnable {
        private final WorkItem workItem;

        public WorkerFetcher(WorkItem workItem) {
            this.workItem = workItem;
        }

        public void run() {
            Bitmap b = null;
            ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils.getInstance();
            // A request without a callback does nothing, not even the download.
            if (workItem != null && workItem.mOnLoadedRunnable != null) {
                Uri uri = Uri.parse(workItem.mImagePath);
                if (!imageLoaderUtils.exists(uri)) { // 当SDcard中没有图片时，从网络请求图片
                    imageLoaderUtils.requestResources(uri);
                }
                b = null;
                // If the download failed, no file exists and the callback receives a null bitmap.
                if (imageLoaderUtils.exists(uri)) {
                    String realPath = imageLoaderUtils.getRealPath(uri);
                    if (Thread.currentThread().isInterrupted())
                        return;
                    if (SQUARE_IMAGE)
                        b = PicUtils.makeRectangleBitmap(realPath, MINSIDELENGTH,
                                MAXNUMOFPIXELS);
                    else
                        b = PicUtils.makeNormalBitmap(realPath, MINSIDELENGTH, MAXNUMOFPIXELS);
                }
                if (!Thread.currentThread().isInterrupted()) {
                    workItem.mOnLoadedRunnable.run(workItem.mImagePath, b);
                } else {
                    if (b != null) {
                        b.recycle();
                    }
                }

            }

        }

    }

    private static class WorkItem {
        String mImagePath;

        LoadedCallback mOnLoadedRunnable;

        int mTag;

        WorkItem(String imagePath, LoadedCallback onLoadedRunnable, int tag) {
            mImagePath = imagePath;

            mOnLoadedRunnable = onLoadedRunnable;
            mTag = tag;
        }
    }
}
