/*
 * Decodes images one at a time on a single background thread and first downloads each image into
 * the shared disk cache if it is missing there. getBitmap adds a request to a first-in, first-out
 * queue and wakes the worker. cancel and clearQueue drop requests the worker has not yet taken,
 * and stop ends the worker. The queue list is both the lock and the wait/notify monitor for every
 * hand-off. ImageLoaderUtils.setInstance must have run before the worker starts, because the
 * worker fetches that instance as soon as it starts.
 */
package net.zalvavik.appcommons.loader;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

import net.zalvavik.android.lib.util.picture.PicUtils;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Fixed by the constructor and read by the worker for every item: whether PicUtils crops to a
     * square, plus the minimum side and pixel limit it receives.
     */
    private boolean SQUARE_IMAGE;
    private int MINSIDELENGTH;
    private int MAXNUMOFPIXELS;

    private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();
    /**
     * Set by stop under the queue lock; once true, getBitmap drops new requests and the worker
     * exits at its next loop.
     */
    private boolean mDone;

    private Thread mDecodeThread;

    public interface LoadedCallback {
        void run(Bitmap imageBitmap);
    }

    public ImageLoader(boolean isSquare, int minsidelength, int maxnumofpixels) {
        this.SQUARE_IMAGE = isSquare;
        this.MINSIDELENGTH = minsidelength;
        this.MAXNUMOFPIXELS = maxnumofpixels;
        start();
    }

    /**
     * The callback runs on the worker thread and receives null when the image could not be fetched
     * or decoded. mDone is checked before the restart, so calls made after stop are ignored and
     * start no new thread.
     */
    public void getBitmap(String imagePath, LoadedCallback imageLoadedRunnable, int tag, boolean isSquare) {
        if (mDone)
            return;
        if (mDecodeThread == null)
            start();
        synchronized (mQueue) {
            WorkItem w = new WorkItem(imagePath, imageLoadedRunnable, tag, isSquare);
            mQueue.add(w);
            mQueue.notifyAll();
        }
    }

    /**
     * Removes only the first queued request with an equal path, where null matches null; an item
     * the worker has already taken still gets its callback.
     */
    public boolean cancel(String imagePath) {
        synchronized (mQueue) {
            int index = findItem(imagePath);
            if (index >= 0) {
                mQueue.remove(index);
                return true;
            }
        }
        return false;
    }

    // must hold a mQueue lock to call this method
    private int findItem(String imagePath) {
        for (int i = 0; i < mQueue.size(); i++) {
            if (imagePath == null ? mQueue.get(i).mImagePath == null : imagePath.equals(mQueue.get(i).mImagePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the tags of the dropped requests in queue order, so the caller knows which callbacks
     * will never run; queued tags 3 and 7 give {3, 7}.
     */
    public int[] clearQueue() {
        synchronized (mQueue) {
            int n = mQueue.size();
            int[] tags = new int[n];
            for (int i = 0; i < n; i++) {
                tags[i] = mQueue.get(i).mTag;
            }
            mQueue.clear();
            return tags;
        }
    }

    private void start() {
        if (mDecodeThread == null) {
            mDone = false;
            Thread t = new Thread(new WorkerThread());
            t.setName("image-loader");
            mDecodeThread = t;
            t.start();
        }
    }

    /**
     * Notifying under the lock wakes a waiting worker so it sees mDone. The interrupt makes a
     * worker that is busy decoding stop at its next isInterrupted check and skip the callback.
     */
    public void stop() {
        synchronized (mQueue) {
            mDone = true;
            mQueue.notifyAll();
        }
        if (mDecodeThread != null) {
            try {
                Thread t = mDecodeThread;
                t.interrupt();
                mDecodeThread = null;
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private class WorkerThread implements Runnable {

        public void run() {
            Bitmap b = null;
            ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils.getInstance();
            while (true) {
                WorkItem workItem = null;
                synchronized (mQueue) {
                    if (mDone) {
                        return;
                    } else if (mQueue.isEmpty()) {
                        try {
                            // An interrupt lands here and clears the flag; the continue re-checks
                            // mDone rather than taking an item.
                            mQueue.wait();
                        } catch (InterruptedException e) {
                            // ignore and continue
                        }
                        continue;
                    } else {
                        workItem = mQueue.remove(0);
                    }
                }
                Uri uri = Uri.parse(workItem.mImagePath);
                // requestResources logs and swallows its own failures, so the second exists check
                // below decides whether a decode happens at all.
                if (!imageLoaderUtils.exists(uri)) { // 当SDcard中没有图片时，从网络请求图片
                    imageLoaderUtils.requestResources(uri);
                }
                if (workItem != null && workItem.mOnLoadedRunnable != null) {
                    // decode the image
                    b = null;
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
                    // After an interrupt no callback will take the bitmap, so it is recycled here.
                    if (!Thread.currentThread().isInterrupted()) {
                        workItem.mOnLoadedRunnable.run(b);
                    } else {
                        if (b != null) {
                            b.recycle();
                        }
                        return;
                    }

                }
            }
        }

    }

    private static class WorkItem {
        String mImagePath;

        LoadedCallback mOnLoadedRunnable;

        int mTag;

        boolean mIsSquare;

        WorkItem(String imagePath, LoadedCallback onLoadedRunnable, int tag, boolean isSquare) {
            mImagePath = imagePath;

            mOnLoadedRunnable = onLoadedRunnable;
            mTag = tag;
            mIsSquare = isSquare;
        }
    }
}
