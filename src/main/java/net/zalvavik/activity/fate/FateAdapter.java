/*
 * Supplies grid cells for a list of picture URLs on top of CashOneImageAdapter. getView inflates
 * or reuses a cell, keeps its ImageView in a ViewHolder tag and tags the ImageView with the URL,
 * while the picture itself is set only by updateDisplay, which finds the on-screen cell for a
 * position. getPhotoPathAtPos and getListCount expose the list to the base class.
 */
package net.zalvavik.activity.fate;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

import net.zalvavik.R;
import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.adapter.CashOneImageAdapter;

public class FateAdapter extends CashOneImageAdapter {
    private static final String TAG = "FateAdapter";
    private LayoutInflater mInflater;
    private GridView mGridView;

    List<String> mImgList;

    public FateAdapter(final Context context, GridView gridview, List<String> imgList) {
        super(context, 10, 4, true);
        mInflater = LayoutInflater.from(context);
        mGridView = gridview;
        this.mImgList = imgList;
    }

    @Override
    public int getCount() {
        return mImgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getListCount() {
        // Unlike getCount, a null list is reported as zero items.
        return (mImgList == null) ? 0 : mImgList.size();
    }

    @Override
    public String getPhotoPathAtPos(int pos) {
        String url = mImgList.get(pos);
        Log.d(TAG, "getPhotoPathAtPos() url : " + url);

        // Any value StringUtils.isEmpty accepts comes back as an empty string.
        if (StringUtils.isEmpty(url)) {
            url = "";
        }

        return url;
    }

    @Override
    public void updateDisplay(int pos, Bitmap bm) {

        // A null bitmap leaves the cell as it is.
        if (bm != null) {
            // getChildAt takes an index among the grid's current child views, counted from the
            // first visible position; a position not shown has no child and gets nothing. Only a
            // child tagged with a ViewHolder gets the bitmap.
            View view = mGridView.getChildAt(pos - mGridView.getFirstVisiblePosition());
            Object tag = (view == null) ? null : view.getTag();

            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                holder.mUserImage.setImageBitmap(bm);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled convertView already carries its ViewHolder, so inflation and findViewById
        // happen only when a cell is first created.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fate_user_photo_img_item, null);

            holder = new ViewHolder();

            holder.mUserImage = (ImageView) convertView.findViewById(R.id.fate_info_detail_big_img);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        String imgUrl = mImgList.get(position);

        Log.d(TAG, "imgUrl : " + imgUrl);

        // The URL tag is set on every call so a recycled view is relabelled for its new position;
        // no bitmap is set here.
        holder.mUserImage.setTag(imgUrl);

        return convertView;
    }

    static class ViewHolder {
        ImageView mUserImage;
    }


}
