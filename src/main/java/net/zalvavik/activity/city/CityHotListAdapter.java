/*
 * Reuses the full list's row building and then hides the letter header in every row, so the hot
 * list shows the same rows without the headers.
 */
package net.zalvavik.activity.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.zalvavik.R;
import net.zalvavik.model.CityBean;

/**
 * Adapter of the hot-city list in the picker's header. Its rows are those of the full list: a
 * public_cityhot_item tagged with its CityBean, but plain, with no letter header, because the hot
 * cities come in hot order, not letter order.
 */
public class CityHotListAdapter extends CityAllListAdapter {

	public CityHotListAdapter(Context context, List<CityBean> cityList) {
		super(context, cityList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View row = super.getView(position, convertView, viewGroup);
		// Set on every call, because super.getView may hand back a recycled row; the view with id
		// alpha must exist in that row layout.
		row.findViewById(R.id.alpha).setVisibility(View.GONE);
		return row;
	}
}
