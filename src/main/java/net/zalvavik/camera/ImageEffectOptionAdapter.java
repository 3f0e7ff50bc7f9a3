/*
 * Feeds the effect gallery with one item per ImageEffectOption, in values() order, using each
 * position as both item and id. Each row shows the option's image and name, and the row equal to
 * mCurSelectPosition gets the selected background. The activity sets that position and then calls
 * notifyDataSetChanged to redraw.
 */
package net.zalvavik.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalvavik.R;
import net.zalvavik.utils.ImageEffectOption;

/**
 * 选择图片效果显示适配器
 * 
 * 
 */
public class ImageEffectOptionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	/**
	 * Positions here are the effect indices the activity hands to ImageEffect, so this order must
	 * match its tables after the original.
	 */
	private ImageEffectOption[] effect;
	private int max;
	private Context mContext;
	/**
	 * 当前选中的位置
	 */
	private int mCurSelectPosition;
	
	/**
	 * This only stores the position; nothing redraws until notifyDataSetChanged is called.
	 */
	public void setmCurSelectPosition(int mCurSelectPosition) {
		this.mCurSelectPosition = mCurSelectPosition;
	}

	public ImageEffectOptionAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
		effect = ImageEffectOption.values();
		max = effect.length;
	}

	@Override
	public int getCount() {
		return max;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获得一个ViewHolder ，用于缓存UI组件
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against parent without attaching lets the row take its layout params from
			// the gallery.
			convertView = mInflater.inflate(R.layout.public_pic_effect_item,
					parent, false);
			holder = new ViewHolder();
			holder.mStyleImageView = (ImageView) convertView
					.findViewById(R.id.public_pic_effect_item_imageview);
			holder.mTitleTextView = (TextView) convertView
					.findViewById(R.id.public_pic_effect_item_textview);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse their cached views instead of looking them up again.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mStyleImageView.setImageResource(effect[position].getmImageEffectOptionResid());
		// The else branch matters: a reused row could otherwise keep an earlier selection's
		// background.
		if(mCurSelectPosition==position){
			holder.mStyleImageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.image_effect_selected));
		} else {
			// 复用的视图需清除之前的选中背景
			holder.mStyleImageView.setBackgroundDrawable(null);
		}
		holder.mTitleTextView.setText(effect[position].getmImageEffectOptionShowName());
		return convertView;
	}

	/**
	 * UI布局组件缓存
	 * 
	 * 
	 */
	static class ViewHolder {
		/**
		 * Filled once per inflated row and kept as its tag.
		 */
		ImageView mStyleImageView;
		TextView mTitleTextView;
	}

}
