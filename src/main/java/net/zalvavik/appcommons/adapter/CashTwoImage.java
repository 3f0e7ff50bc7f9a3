/*
 * Caches list pictures by position for an adapter and asks ImageLoaderMany for the visible window
 * first, then, with preloading, for neighbours alternately after and before it. Three collections
 * share the state: mBitmapBuffer holds loaded bitmaps, mRequested holds positions in flight with
 * their address, and mFailed holds positions that failed or had no address. moveDataWindow sets
 * the window and starts continueLoading, which calls request until a limit stops it. Each loader
 * result is posted to mHandler, and loadImageDone stores it, redraws the item and resumes the
 * scan. Every method and result touches the maps on the creating thread, and recycle ends the
 * instance.
 */
package net.zalvavik.appcommons.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.zalvavik.appcommons.loader.ImageLoaderMany;

/**
 * Like CashOneImage, a bitmap cache keyed by list position that loads the visible window first and
 * optionally preloads around it, but it fetches with ImageLoaderMany, so up to REQUEST_HIGH
 * pictures download at once. Results are handed back on the creating thread through mHandler.
 */
public class CashTwoImage {
	public static final int IMAGE_LOADING = 1;
	public static final int IMAGE_ERROR = 2;
	public static final int IMAGE_SUCCESS = 3;
	/**
	 * Upper bound on cached bitmaps plus loads in flight, enforced in request by evicting pictures
	 * outside the window.
	 */
	private final int MAX_CASH_COUNT;
	/**
	 * Most loads that may be in flight at once, counted as the size of mRequested.
	 */
	private final int REQUEST_HIGH;
	/**
	 * A Handler built this way uses the Looper of the constructing thread, so the cache must be
	 * created on the thread that reads it, usually the UI thread.
	 */
	private final Handler mHandler = new Handler();
	private HashMap<Integer, Bitmap> mBitmapBuffer = new HashMap<Integer, Bitmap>();
	private HashMap<Integer, String> mRequested = new HashMap<Integer, String>();	//请求中的pos及地址
	private HashSet<Integer> mFailed = new HashSet<Integer>();	//加载失败或无地址的pos
	/**
	 * -1 means no window has been set; continueLoading does nothing until moveDataWindow gives
	 * one.
	 */
	private int mStartPos = -1;
	private int mEndPos = -1;
	private final ICasheCallback mCallback;
	private final boolean mIsPreloading;
	private ImageLoaderMany mImageLoader;

	public interface ICasheCallback {
		public int getListCount();

		public String getPhotoPathAtPos(int pos);

		public void updateDisplay(int pos, Bitmap bitmap);
	}

	public CashTwoImage(Context context, int maxCashCount, int requestHighCount,
			ICasheCallback callback, boolean preLoading, int minSideLength, int maxNumOfPixel) {
		mImageLoader = new ImageLoaderMany(false, minSideLength, maxNumOfPixel);
		MAX_CASH_COUNT = maxCashCount;
		REQUEST_HIGH = requestHighCount;
		mCallback = callback;
		mIsPreloading = preLoading;
	}

	/**
	 * Sets the cached bitmap on v (SUCCESS). Otherwise ERROR once loading failed, else LOADING;
	 * with a priority above 0 a picture not yet asked for is requested at once.
	 */
	public int getBitmapAtPos(int pos, ImageView v, int priority) {
		Bitmap bitmap = mBitmapBuffer.get(pos);
		if (bitmap != null) {
			// A cached picture is shown even when pos lies outside the current window.
			v.setImageBitmap(bitmap);
			return IMAGE_SUCCESS;
		}
		if (mFailed.contains(pos)) {
			return IMAGE_ERROR;
		}
		// After recycle mImageLoader is null, so nothing more is requested and LOADING is still
		// returned.
		if (priority > 0 && mImageLoader != null) {
			request(pos);
		}
		return IMAGE_LOADING;
	}

	/**
	 * The window is firstVisibleItem .. firstVisibleItem + visibleItemCount - 1.
	 */
	public void moveDataWindow(int firstVisibleItem, int visibleItemCount) {
		if (visibleItemCount <= 0 || firstVisibleItem < 0) {
			return;
		}
		int endPos = firstVisibleItem + visibleItemCount - 1;
		// An unchanged window does not rescan; loads then resume only from loadImageDone.
		if (firstVisibleItem != mStartPos || endPos != mEndPos) {
			mStartPos = firstVisibleItem;
			mEndPos = endPos;
			continueLoading();
		}
	}

	/**
	 * Drops the picture of a removed item; the pictures after it move down one position, as
	 * the items do.
	 */
	public void clearOneAtPos(int pos) {
		Bitmap bitmap = mBitmapBuffer.remove(pos);
		if (bitmap != null) {
			bitmap.recycle();
		}
		mRequested.remove(pos);
		mFailed.remove(pos);
		// Keys after pos move down one. Removing 3 turns entries 4 and 5 into 3 and 4, while the
		// entry at 3 was already dropped above.
		mBitmapBuffer = shift(mBitmapBuffer, pos);
		mRequested = shift(mRequested, pos);
		HashSet<Integer> failed = new HashSet<Integer>();
		for (int p : mFailed) {
			failed.add(p > pos ? p - 1 : p);
		}
		mFailed = failed;
		// Resetting the window makes the next moveDataWindow rescan even with the same numbers.
		mStartPos = -1;
		mEndPos = -1;
	}

	private static <V> HashMap<Integer, V> shift(HashMap<Integer, V> map, int removedPos) {
		HashMap<Integer, V> shifted = new HashMap<Integer, V>();
		for (Map.Entry<Integer, V> entry : map.entrySet()) {
			int p = entry.getKey();
			shifted.put(p > removedPos ? p - 1 : p, entry.getValue());
		}
		return shifted;
	}

	/**
	 * Loads still running are not stopped; their results are dropped when they arrive.
	 */
	public void clearCashe() {
		for (Bitmap bitmap : mBitmapBuffer.values()) {
			bitmap.recycle();
		}
		mBitmapBuffer.clear();
		mRequested.clear();
		mFailed.clear();
		mStartPos = -1;
		mEndPos = -1;
	}

	public void recycle() {
		// The loader is stopped and nulled before clearing, so late results are recycled by
		// loadImageDone and no new requests start.
		mImageLoader.stop();
		mImageLoader = null;
		clearCashe();
		//将所有Message和Runnable从消息队列中删除,避免太多callback处理，造成内存泄露
		mHandler.removeCallbacksAndMessages(null);
	}

	private void continueLoading() {
		if (mImageLoader == null || mStartPos < 0) {
			return;
		}
		int count = mCallback.getListCount();
		// The window comes first; a false from request ends the whole scan, preloading included.
		for (int i = mStartPos; i <= mEndPos && i < count; i++) {
			if (!request(i)) {
				return;
			}
		}
		if (!mIsPreloading) {
			return;
		}
		// Spare cache slots are split between both sides, alternating after and before.
		int num = (MAX_CASH_COUNT - (mEndPos - mStartPos + 1)) / 2;
		for (int i = 1; i <= num; i++) {
			int posUp = mEndPos + i;
			int posBelow = mStartPos - i;
			if (posUp < count && !request(posUp)) {
				return;
			}
			if (posBelow >= 0 && !request(posBelow)) {
				return;
			}
		}
	}

	/**
	 * Asks for the picture at pos unless it is cached, on its way or failed. False means stop
	 * scanning: REQUEST_HIGH loads are running, or the cache is full of pictures in the window.
	 */
	private boolean request(final int pos) {
		if (mBitmapBuffer.containsKey(pos) || mRequested.containsKey(pos)
				|| mFailed.contains(pos)) {
			return true;
		}
		// The concurrency check comes before asking for the address, so a full queue never marks a
		// position failed.
		if (mRequested.size() >= REQUEST_HIGH) {
			return false;
		}
		String path = mCallback.getPhotoPathAtPos(pos);
		// An empty address marks the position failed without loading anything, and the scan goes
		// on.
		if (TextUtils.isEmpty(path)) {
			mFailed.add(pos);
			return true;
		}
		// Loads in flight count against the limit but are never evicted; only loaded bitmaps
		// outside the window can make room.
		if (mBitmapBuffer.size() + mRequested.size() >= MAX_CASH_COUNT && !evictOne()) {
			return false;
		}
		// The address is stored so loadImageDone can check that the result still belongs to this
		// position.
		mRequested.put(pos, path);
		mImageLoader.getBitmap(path, new ImageLoaderMany.LoadedCallback() {
			@Override
			public void run(final String imagePath, final Bitmap imageBitmap) {
				// The loader callback may come on another thread; posting moves the work to
				// mHandler's thread, where the maps are otherwise used.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loadImageDone(pos, imagePath, imageBitmap);
					}
				});
			}
		}, pos);
		return true;
	}

	/**
	 * A result is kept only while its position still waits for that same address; otherwise
	 * (cache cleared or item removed meanwhile) the bitmap is recycled.
	 */
	private void loadImageDone(int pos, String imagePath, Bitmap bitmap) {
		// A null loader means recycle has run, so the result is dropped.
		if (mImageLoader == null || !imagePath.equals(mRequested.get(pos))) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			return;
		}
		mRequested.remove(pos);
		if (bitmap == null) {
			mFailed.add(pos);
		} else {
			mBitmapBuffer.put(pos, bitmap);
		}
		// Only the window is redrawn; before the first window every result is shown.
		if (mStartPos < 0 || (pos >= mStartPos && pos <= mEndPos)) {
			mCallback.updateDisplay(pos, bitmap);
		}
		// A finished load frees a request slot, so the scan picks up where it was cut off.
		continueLoading();
	}

	/**
	 * Recycles the cached picture farthest outside the window; false when all are inside it.
	 */
	private boolean evictOne() {
		int farthest = -1;
		int deletePos = -1;
		for (int id : mBitmapBuffer.keySet()) {
			int distance;
			// The distance is the gap to the nearer window edge. With window 10..15, id 7 is 3
			// away and id 20 is 5 away, so 20 goes. On a tie the first id found in HashMap order
			// stays chosen.
			if (id < mStartPos) {
				distance = mStartPos - id;
			} else if (id > mEndPos) {
				distance = id - mEndPos;
			} else {
				continue;
			}
			if (distance > farthest) {
				farthest = distance;
				deletePos = id;
			}
		}
		if (deletePos < 0) {
			return false;
		}
		mBitmapBuffer.remove(deletePos).recycle();
		return true;
	}
}
