/*
 * Adapts a grouped list whose rows show images from a CashTwoImage cache, with the adapter itself
 * registered as that cache's callback. Image requests, scroll-window moves, deletions and clears
 * are forwarded to the cache, and changes refresh the view. After recycle() drops the cache, only
 * moveDataWindow checks for null.
 */
package net.zalvavik.appcommons.adapter;

import android.content.Context;
import android.widget.ImageView;

public abstract class CashTwoImageAdapter<T> extends BaseGroupAdapter<T> 
	implements CashTwoImage.ICasheCallback {
	
	private CashTwoImage mCashTwoImage;
	
	public CashTwoImageAdapter (Context ctx, boolean preLoading) {
		// Defaults to 20 cached items, 3 high-priority requests and -1 as minimum side length,
		// with 307200 as maximum pixels.
		this(ctx, 20, 
				3, preLoading, 
				-1, 
				307200);
	}

	public CashTwoImageAdapter(Context ctx, int maxCashCount, int requestHighCount,
			boolean preLoading, int minSideLength, int maxNumOfPixel) {
		super(ctx);
		mCashTwoImage = new CashTwoImage(ctx, maxCashCount, requestHighCount, 
				this, preLoading, minSideLength, maxNumOfPixel);		
	}
	
	public int getBitmapAtPos(int pos, ImageView v, int priority) {
		return mCashTwoImage.getBitmapAtPos(pos, v, priority);
	}
	
	public void moveDataWindow (int firstVisibleItem, int visibleItemCount) {
		if (null != mCashTwoImage) {
			mCashTwoImage.moveDataWindow(firstVisibleItem, visibleItemCount);
		}
	}
	
	public void deleteItemAtPos(int pos) {
		// The item leaves the group before the cache entry at the same position is cleared, and
		// the view is refreshed last.
		getGroup().remove(pos);
		mCashTwoImage.clearOneAtPos(pos);
		notifyDataSetChanged();
	}
	
	public void clearCashe() {
		mCashTwoImage.clearCashe();
		notifyDataSetChanged();
	}
	
	public void recycle() {
		mCashTwoImage.recycle();
		mCashTwoImage = null;
	}
	
	@Override
	public int getListCount() {
		// A null group counts as zero rows.
		return (null == mGroup) ? 0 : mGroup.size();
	}
	
}
