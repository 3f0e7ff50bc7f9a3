package net.zalvavik.activity.city;

import android.content.Context;

import java.util.List;

import net.zalvavik.model.CityBean;

/**
 * Adapter of the hot-city list in the picker's header. Its rows are those of the full list: a
 * public_cityhot_item tagged with its CityBean, with a letter header where the letter changes.
 */
public class CityHotListAdapter extends CityAllListAdapter {

	public CityHotListAdapter(Context context, List<CityBean> cityList) {
		super(context, cityList);
	}
}
