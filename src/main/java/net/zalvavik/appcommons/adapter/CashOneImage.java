/*
 * Keeps a bounded cache of bitmaps keyed by list position and loads them through an ImageLoader
 * for the positions a list currently shows. The owner reports the visible range with
 * moveDataWindow, which cancels queued loads and calls continueLoading. That scans the window,
 * then optionally the positions on both sides, and starts loads until REQUEST_HIGH are pending.
 * Each finished load is posted back through mHandler to loadImageDone, which stores the bitmap,
 * lowers mPendingRequest, redraws in-window rows through the callback and scans again.
 * getBitmapAtPos only reads the cache and never starts a load.
 */
package net.zalvavik.appcommons.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.HashMap;

import net.zalvavik.appcommons.loader.ImageLoader;

public class CashOneImage {
	public static final int IMAGE_LOADING = 1;
	public static final int IMAGE_ERROR = 2;
	public static final int IMAGE_SUCCESS = 3;
	/**
	 * Target number of blocks in mBitmapBuffer: getEmptyBlock evicts once the map reaches it, and
	 * it also sets the preload margin.
	 */
	private final int MAX_CASH_COUNT;              
	/**
	 * Pending-load limit: scanning stops once mPendingRequest reaches it.
	 */
	private final int REQUEST_HIGH;               
	/**
	 * Created without a Looper, so loadImageDone runs on the thread that constructed this object.
	 */
	private Handler mHandler=new Handler();
	private HashMap<Integer, ImageBlock> mBitmapBuffer = new HashMap<Integer, ImageBlock>();
	private int mStartPos=-1;                          //当前窗口的起始pos
	private int mEndPos=-1;                            //当前窗口的结束pos
	private boolean mIsloadImage = true;   //是否继续加载图片
	private final ICasheCallback mCallback;
	private ImageLoader mImageLoader;             //图片读取器
	/**
	 * Raised by scanOne, lowered by loadImageDone and cancelRequest.
	 */
	private int mPendingRequest;                           //正在请求的图片数量
	private final boolean mIsPreloading;

	public interface ICasheCallback {
		public int getListCount();

		public String getPhotoPathAtPos(int pos);

		public void updateDisplay(int pos, Bitmap bitmap);
	}

	public CashOneImage(Context context, int max_cash_count, int request_high,
			ICasheCallback fetchImageCallback, boolean isPreloading,boolean isSquare,int minsidelength,int maxnumofpixels) {
		mImageLoader=new ImageLoader(isSquare, minsidelength, maxnumofpixels);
		MAX_CASH_COUNT = max_cash_count;
		REQUEST_HIGH = request_high;                               
		mCallback = fetchImageCallback;
		this.mIsPreloading = isPreloading;
	}

	/**
	 * With a bitmap it sets iv and returns IMAGE_SUCCESS. A block with neither a bitmap nor a
	 * pending request (empty path, failed load, or reset and not yet rescanned) gives IMAGE_ERROR.
	 * No block, or a pending one, gives IMAGE_LOADING and leaves iv unchanged.
	 */
	public int getBitmapAtPos(int pos, ImageView iv) {
		int statue=IMAGE_LOADING;
		ImageBlock imageBlock = mBitmapBuffer.get(pos);
		if (imageBlock != null && imageBlock.mBitmap != null) {
			iv.setImageBitmap(imageBlock.mBitmap);
			statue=IMAGE_SUCCESS;
		}else if(imageBlock != null && !imageBlock.hasPendingRequests()){
			statue=IMAGE_ERROR;
		}
		return statue;
	}
	/**
	 * The window is reset so the next moveDataWindow rescans even for the same range. A load of
	 * the removed block that is already running keeps its count until loadImageDone lowers it.
	 */
	public void clearOneAtPos(int pos){
		if (mImageLoader != null) {
			clearLoaderQueue();
		}
		ImageBlock imageBlock = mBitmapBuffer.get(pos);
		if(imageBlock!=null){
			imageBlock.recycle();
			mBitmapBuffer.remove(pos);
		}
		mStartPos = -1;
		mEndPos = -1;
		
	}

	public void reloadingImage() {
		mIsloadImage = true;
	}

	public void clearCashe(boolean isLoadImage) {
		mIsloadImage = isLoadImage;
		if (mImageLoader != null) {
			clearLoaderQueue();
		}
		for (ImageBlock block : mBitmapBuffer.values()) {
			block.recycle();
		}
		// Queued loads were cancelled above; running ones lower the counter when they finish.
		mBitmapBuffer.clear();
		mStartPos = -1;
		mEndPos = -1;
	}

	public void clearCashe() {
		clearCashe(true);
	}

	/**
	 * Afterwards mImageLoader is null and loading is off, so continueLoading and moveDataWindow do
	 * nothing, and clearOneAtPos and clearCashe skip the loader step.
	 */
	public void recycle() {
		mIsloadImage = false;
		mImageLoader.stop();
		mImageLoader=null;
		for (ImageBlock block : mBitmapBuffer.values()) {
			block.recycle();
		}
		mBitmapBuffer.clear();
		//将所有Message和Runnable从消息队列中删除,避免太多callback处理，造成内存泄露
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 维护缓存:
	 *       1.窗口改变时取消排队中的请求，窗口内未加载完成的数据重新加载
	 *       2.维护MAX_CASH_COUNT组数据的缓存
	 * @param startPos
	 * @param endPos
	 */
	public void moveDataWindow(int startPos, int endPos) {
		if (!mIsloadImage) {									//不加载图片
			return;
		}
		if (endPos < 0) {										//数据为空
			return;
		}  
		if(endPos<startPos){
			return;
		}
		if (startPos != mStartPos || endPos != mEndPos) { //窗口发生改变
			mStartPos = startPos;
			mEndPos = endPos;
			// Queued loads for the old window are dropped and their counts returned before new
			// ones are issued.
			clearLoaderQueue();
			for (int i = mStartPos; i <= mEndPos; i++) {	//加载当前窗口数据
				ImageBlock imageBlock = mBitmapBuffer.get(i);
				// Blocks with no bitmap, including ones that completed empty or failed, lose their
				// completed flag so scanOne retries them.
				if (imageBlock != null && imageBlock.mBitmap == null) {
					imageBlock.invalidate();	//重置该块，使其重新加载
				}
			}
			continueLoading();
		}
	}

	/**
	 * Stops at the first scanOne that returns true, that is at the load limit or at a position
	 * outside the list.
	 */
	public void continueLoading() {
		if (mIsloadImage && mPendingRequest <= REQUEST_HIGH&&mImageLoader!=null) {
			for (int i = mStartPos; i < mEndPos; i++) {
				if (scanOne(i))
					return;
			}
			if (mEndPos < mCallback.getListCount()) {	//mEndPos单独检查
				scanOne(mEndPos);
			}
			if (!mIsPreloading) {		//不处理预加载数据
				return;
			}
			// Example: MAX_CASH_COUNT 20 and window 10..19 give (20-9)/2 = 5, so preloads
			// alternate 20, 9, 21, 8 and so on up to 24 and 5.
			int num = (MAX_CASH_COUNT - (mEndPos - mStartPos)) / 2;	//左右方向平均缓存数据
			for (int i = 1; i <= num; i++) {
				int posUp = mEndPos + i;
				int posBelow = mStartPos - i;

				// When both sides are past the ends of the list, nothing is left to preload.
				if ((posUp >= mCallback.getListCount() && posBelow < 0)) {
					break;
				}
				if (posUp < mCallback.getListCount()) {
					if (scanOne(posUp))
						return;
				}
				if (posBelow >= 0) {
					if (scanOne(posBelow))
						return;
				}
			}
		}
	}

	/**
	 * Each id the loader dequeues is a position that loadBigImage passed to getBitmap, so it has
	 * to map to a block with bit 0 still requested; otherwise this exception or the check in
	 * cancelRequest throws.
	 */
	private void clearLoaderQueue() {
		int[] ids =mImageLoader.clearQueue();
		for(int id:ids){
			ImageBlock imageBlock =mBitmapBuffer.get(id);
			if(imageBlock==null){
				throw new RuntimeException("imageBlock == null");
			}
			imageBlock.cancelRequest(0);
		}
	}

	/**
	 * Creates and resets a block for a new position, then asks it to load and adds each started
	 * request to mPendingRequest. Returns true, ending the caller's scan, for a position outside
	 * [0, count) or when the limit is reached.
	 */
	private boolean scanOne(int pos) {
		if (pos < 0 || pos >= mCallback.getListCount()) {
			return true;
		}
		ImageBlock imageBlock = mBitmapBuffer.get(pos);
		if (imageBlock == null) {
			imageBlock = getEmptyBlock();
			imageBlock.setPos(pos);
			imageBlock.invalidate();
			mBitmapBuffer.put(pos, imageBlock);
		}
		mPendingRequest += imageBlock.loadBigImage();
		return mPendingRequest >= REQUEST_HIGH;
	}

	/**
	 * When full, evicts the block farthest outside [mStartPos, mEndPos) that has no pending
	 * request. A block without a bitmap gets MAX_CASH_COUNT added, so it goes first. Window
	 * 10..19, MAX 20: 5 with bitmap scores 5, 25 scores 7, 3 without bitmap scores 27. With no such
	 * block (all in the window or loading, e.g. a window as large as the cache) a new block is made,
	 * so the cache grows past MAX_CASH_COUNT.
	 */
	private ImageBlock getEmptyBlock() {
		if (mBitmapBuffer.size() >= MAX_CASH_COUNT) {
			int farthest = -1;
			int deletePos = -1;
			for (int id : mBitmapBuffer.keySet()) {
				if (mBitmapBuffer.get(id).hasPendingRequests()) {
					continue;
				}
				int distance;
				if (id < mStartPos) {
					distance = mStartPos - id;
					if (mBitmapBuffer.get(id).mBitmap == null) {
						distance = distance + MAX_CASH_COUNT;
					}
				} else if (id >= mEndPos) {
					distance = id - mEndPos + 1;
					if (mBitmapBuffer.get(id).mBitmap == null) {
						distance = distance + MAX_CASH_COUNT;
					}
				} else {
					continue;
				}
				if (distance > farthest) {
					farthest = distance;
					deletePos = id;
				}
			}
			return deletePos < 0 ? new ImageBlock() : mBitmapBuffer.remove(deletePos);
		} else {
			return new ImageBlock();
		}
	}

	/**
	 * Holds one position's bitmap and its load state in bit 0 of two masks: requested means a load
	 * is queued or running, and completed means it finished, with or without a bitmap.
	 */
	private class ImageBlock {
		private int mRequestedMask = 0;
		Bitmap mBitmap;
		int mPos;
		private int mCompletedMask = 0;

		public int loadBigImage() {
			int retVal = 0;
			// need is 1 only when bit 0 is neither requested nor completed, so a block loads at
			// most once until invalidate clears completed.
			int need = (~(mCompletedMask | mRequestedMask)) & 1;
			if (need == 0)
				return retVal;
			if ((need & 1) != 0) {
				String imagePath = mCallback.getPhotoPathAtPos(mPos);
				// An empty path counts as finished, with no bitmap and no request.
				if (TextUtils.isEmpty(imagePath)) {
					mCompletedMask |= 1;
				} else {
					ImageLoader.LoadedCallback callback=new ImageLoader.LoadedCallback(){
						@Override
						public void run(final Bitmap result){
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									loadImageDone(result);
								}
								
							});
						}
					};
					// mPos is the queue id that clearQueue later hands back to clearLoaderQueue.
					mImageLoader.getBitmap(imagePath, callback, mPos,true);
					mRequestedMask |= 1;
					retVal++;
				}
			}
			return retVal;
		}

		/**
		 * The identity check tells a live block from one removed by clearOneAtPos or clearCashe.
		 * getEmptyBlock never evicts a block with a pending request, so mPos still names this
		 * block's position.
		 */
		private void loadImageDone(final Bitmap bitmap) {
				ImageBlock imageBlock = mBitmapBuffer.get(mPos);
				if (imageBlock != null&&imageBlock==this) {		//需要用新的Bitmap替换
					mBitmap = bitmap;
					// A null bitmap also marks the block completed, so it is not retried until
					// moveDataWindow invalidates it.
					if (bitmap == null) {
						mRequestedMask &= ~1;
						mCompletedMask |= 1;
					} else {
						mRequestedMask &= ~1;
						mCompletedMask |= 1;
					}
					mPendingRequest -= 1;
					if (imageBlock.mPos >= mStartPos
							&& imageBlock.mPos <= mEndPos) {  //只更新当前窗口内的显示
						mCallback.updateDisplay(mPos, bitmap);
					} 
				} else {									//不需缓存
					// This block is detached and its bitmap is not kept, so the bitmap is recycled
					// here.
					if (bitmap != null) {
						bitmap.recycle();
					}
					mRequestedMask &= ~1;
					mPendingRequest -= 1;
				}
			// Each finished load frees a slot, so scanning resumes to keep up to REQUEST_HIGH
			// loads going.
			continueLoading();
		}

		/**
		 * Throws if the bit is not requested; otherwise clears it and takes it off
		 * mPendingRequest.
		 */
		public void cancelRequest(int col) {
			if ((mRequestedMask & (1 << col)) == 0) {
				throw new RuntimeException("no request");
			}
			mRequestedMask &= (~(1 << col));
			mPendingRequest -= 1;
		}

		public void recycle() {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}

		/**
		 * Leaves mRequestedMask alone, so a block with a load still running is not requested a
		 * second time.
		 */
		public void invalidate() {
			mCompletedMask = 0;
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}

		 public void setPos(int pos) {
			 mPos=pos;
			 }
		 
		public boolean hasPendingRequests() {
			return mRequestedMask != 0;
		}
	}
}
