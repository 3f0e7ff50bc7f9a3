/*
 * Fills a LocationInfoBean from a reply holding up to three ordered triples, for city, area and
 * business. Each triple is read as id, dir name and display name. A missing key leaves its three
 * fields unset, and empty input returns null.
 */
package net.zalvavik.parser;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.LocationInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Desc <p>
 *       商圈信息
 *       </p>
 */
public class LoactionDescParser extends AbstractParser<LocationInfoBean> {
	/**
	 * Log lines from this parser appear under this tag.
	 */
	private static final String TAG = "InfoDetailParser";

	@Override
	public LocationInfoBean parse(String returnstr) throws JSONException {
		LocationInfoBean infoBean = null;

		Log.d(TAG, "  returnstr : " + returnstr);

		if (!StringUtils.isEmpty(returnstr)) {
			infoBean = new LocationInfoBean();
			JSONObject CommonJsonObject = new JSONObject(returnstr);

			// Position decides the field: ["12","abc","Name"] sets cityId "12", cityDirName "abc"
			// and cityName "Name". A triple with fewer than three items throws JSONException.
			if (CommonJsonObject.has("city")) {

				JSONArray city = CommonJsonObject.getJSONArray("city");

				infoBean.setCityId(city.getString(0));
				infoBean.setCityDirName(city.getString(1));
				infoBean.setCityName(city.getString(2));
			}

			// The "area" triple fills the region fields, not fields named after area.
			if (CommonJsonObject.has("area")) {
				JSONArray region = CommonJsonObject.getJSONArray("area");
				
				infoBean.setRegionId(region.getString(0));
				infoBean.setRegionDirName(region.getString(1));
				infoBean.setRegionName(region.getString(2));
			}

			if (CommonJsonObject.has("buss")) {

				JSONArray business = CommonJsonObject.getJSONArray("buss");
				infoBean.setBusinessId(business.getString(0));
				infoBean.setBusinessDirName(business.getString(1));
				infoBean.setBusinessName(business.getString(2));
			}
		}

		return infoBean;
	}

}
