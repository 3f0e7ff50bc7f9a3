/*
 * Shows one row per city, with a letter header above any row whose pinyin letter differs from the
 * row before it. The headers come out right only when cities with the same letter sit together in
 * the list, since each row compares itself only with the one before it.
 */
package net.zalvavik.activity.city;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.zalvavik.R;
import net.zalvavik.model.CityBean;
import net.zalvavik.utils.StringUtil;

/**
 * 城市选择界面适配器
 */
public class CityAllListAdapter extends BaseAdapter {

	private Context  mContext;
	/**
	 * Starts empty so getCount works when no list or a null list is passed.
	 */
	private List<CityBean> mCityList  = new ArrayList<CityBean>();

	public CityAllListAdapter(Context context, List<CityBean> cityList) {
		mContext = context;
		if (cityList != null) {
			mCityList= cityList;
		}
	}

	public CityAllListAdapter(Context context) {
		this(context, null);
	}

	@Override
	public int getCount() {
		return mCityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.public_cityhot_item, viewGroup, false);
		}
		
		CityBean cityBean = mCityList.get(position);
		// The row view carries its CityBean as a tag, so code holding the view can read the city.
		convertView.setTag(cityBean);
		
		TextView nameView = (TextView) convertView.findViewById(R.id.public_cityhot_item_textview);
		TextView titleView = (TextView) convertView.findViewById(R.id.alpha);

		nameView.setText(cityBean.getName());
		
		String currentStr = StringUtil.getAlpha(mCityList.get(position).getPinyin());
		String previewStr;
		// If getAlpha yields B, B, C for three rows, headers show at rows 0 and 2 and are hidden
		// at row 1; row 0 compares against a single space.
		if(position-1>=0){
			 previewStr =StringUtil.getAlpha(mCityList.get(position-1).getPinyin());
		}else{
			previewStr=" ";
		}
		
		if(!previewStr.equals(currentStr)){
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(currentStr);
		}else{
			titleView.setVisibility(View.GONE);
		}
		
		return convertView;
		
	}
	
	/**
	 * 设置城市视图资源
	 */
	public void setCityList(List<CityBean> cityList) {
		// Replaces the list reference without notifying the view, so callers must pass a non-null
		// list and then call notifyDataSetChanged.
		mCityList = cityList;
	}

	/**
	 * 空指针处理
	 */
	@Override
	public void unregisterDataSetObserver(
			DataSetObserver observer) { 
		// A null observer is ignored rather than passed to the base adapter.
		if (observer != null) { 
			super.unregisterDataSetObserver(observer); 
		} 
	}
}
