/*
 * Decodes local image files one at a time on a single background thread, with the same
 * queue-and-worker hand-off as ImageLoader but with no download or disk cache; each path goes
 * straight to PicUtils. getBitmap adds a request and wakes the worker. cancel and clearQueue drop
 * queued requests, and stop ends the worker.
 */
package net.zalvavik.appcommons.loader;

import android.graphics.Bitmap;

import java.util.ArrayList;

import net.zalvavik.android.lib.util.picture.PicUtils;

public class NativeImageLoader {
	private static final String TAG = "NativeImageLoader";
	private final ArrayList<WorkItem> mQueue = new ArrayList<WorkItem>();

	private boolean mDone;

	private Thread mDecodeThread;

	public interface LoadedCallback {
		void run(Bitmap imageBitmap);
	}

	public NativeImageLoader() {
		start();
	}

	public void getBitmap(String imagePath,LoadedCallback imageLoadedRunnable, int tag) {
		getBitmap(imagePath, imageLoadedRunnable, tag, -1);
	}
	/**
	 * The callback runs on the worker thread. A call after stop restarts the worker, because start
	 * resets mDone to false.
	 */
	public void getBitmap(String imagePath, LoadedCallback imageLoadedRunnable,
			int tag, int minSideLength) {
		if (mDecodeThread == null)
			start();
		synchronized (mQueue) {
			WorkItem w = new WorkItem(imagePath, imageLoadedRunnable, tag,minSideLength);
			mQueue.add(w);
			mQueue.notifyAll();
		}
	}

	/**
	 * Removes only the first matching queued request; one already being decoded still calls back.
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
	 * join blocks the caller until the worker finishes the item it is decoding and sees mDone;
	 * requests still queued are never delivered.
	 */
	public void stop() {
		synchronized (mQueue) {
			mDone = true;
			mQueue.notifyAll();
		}
		if (mDecodeThread != null) {
			try {
				Thread t = mDecodeThread;
				t.join();
				mDecodeThread = null;
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	private class WorkerThread implements Runnable {

		public void run() {
			Bitmap b = null;
			while (true) {
				WorkItem workItem = null;
				synchronized (mQueue) {
					if (mDone) {
						return;
					} else if (mQueue.isEmpty()) {
						try {
							mQueue.wait();
						} catch (InterruptedException e) {
							// ignore and continue
						}
						continue;
					} else {
						workItem = mQueue.remove(0);
					}
				}

				if (workItem != null && workItem.mOnLoadedRunnable != null) {
					// Every item is decoded with its minimum side (-1 unless given) and 50*1024 (51200)
					// pixels.
					b = PicUtils.makeRectangleBitmap(workItem.mImagePath,workItem.mMinSideLength,50*1024);
					workItem.mOnLoadedRunnable.run(b);
				}
			}
		}
	}

	private static class WorkItem {
		String mImagePath;
		LoadedCallback mOnLoadedRunnable;
		int mTag;
		int mMinSideLength;
		WorkItem(String imagePath, LoadedCallback onLoadedRunnable, int tag, int minSideLength) {
			mImagePath = imagePath;
			mOnLoadedRunnable = onLoadedRunnable;
			mTag = tag;
			mMinSideLength = minSideLength;
		}
	}
}
