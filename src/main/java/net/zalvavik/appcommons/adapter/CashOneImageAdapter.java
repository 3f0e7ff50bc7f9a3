/*
 * Adds CashOneImage caching to a BaseGroupAdapter and uses the adapter itself as the callback: the
 * item list gives the count, and subclasses supply each position's path and the redraw.
 * Constructors without sizes use a cache of 20 blocks and a pending limit of 3, and pass -1 and
 * 307200 through to ImageLoader.
 */
package net.zalvavik.appcommons.adapter;

import android.content.Context;
import android.widget.ImageView;

public abstract class CashOneImageAdapter<T> extends BaseGroupAdapter<T>
implements 	CashOneImage.ICasheCallback{
	private CashOneImage mCashOneImage;

	public CashOneImageAdapter(Context context,boolean isPreloading) {
		this(context,20,3,isPreloading,false,-1,307200);
	}
	
	public CashOneImageAdapter(Context context,boolean isPreloading,boolean isSquare) {
		this(context,20,3,isPreloading,isSquare,-1,307200);
	}
	
	public CashOneImageAdapter(Context context,int max_cash_count,int request_high,boolean isPreloading) {
		this(context,max_cash_count,request_high,isPreloading,false,-1,307200);
	}

	public CashOneImageAdapter(Context context,int max_cash_count,int request_high,boolean isPreloading,boolean isSquare) {
		this(context,max_cash_count,request_high,isPreloading,isSquare,-1,307200);
	}
	public CashOneImageAdapter(Context context,int max_cash_count,int request_high,boolean isPreloading,boolean isSquare,int minsidelength,int maxnumofpixels) {
		super(context);
		mCashOneImage=new CashOneImage(context,max_cash_count, request_high, this,isPreloading,isSquare,minsidelength,maxnumofpixels);
	}
	/**
	 * 传入position取该位置的图片，已缓存时设置到iv上
	 * 
	 * @param pos
	 * @param iv
	 * @return 返回结果码
	 */
	public int getBitmapAtPos(int pos, final ImageView iv) {
		return mCashOneImage.getBitmapAtPos(pos,iv);
	}
	/**
	 * @see CashOneImage#moveDataWindow
	 * @param startPos
	 * @param endPos
	 */
	public void moveDataWindow(int startPos, int endPos) {
		if(mCashOneImage!=null){
			mCashOneImage.moveDataWindow(startPos, endPos);
		}
	}
	/**
	 * Removes the item first, then drops that position's cached block, which also forces a rescan
	 * on the next moveDataWindow.
	 */
	public void deleteItemAtPos(int pos){
		getGroup().remove(pos);
		mCashOneImage.clearOneAtPos(pos);
		notifyDataSetChanged();
	}
	public void clearCashe() {
		mCashOneImage.clearCashe();
		notifyDataSetChanged();
	}
	
	public void clearCashe(boolean isContinueLoadImage) {
		mCashOneImage.clearCashe(isContinueLoadImage);
		notifyDataSetChanged();
	}

	/**
	 * 清理资源，不可再使用
	 */
	public void recycle(){
		// Only moveDataWindow checks for null afterwards, so no other method may be called after
		// this.
		mCashOneImage.recycle();
		mCashOneImage=null;
	}
	
	/**
	 * Same count as getCount; the cache reads it to bound scanning and preloading.
	 */
	@Override
	public int getListCount() {
		return mGroup == null ? 0 : mGroup.size();
	}

	
	public void reloadingImage() {
		mCashOneImage.reloadingImage();
		notifyDataSetChanged();
	}

}
