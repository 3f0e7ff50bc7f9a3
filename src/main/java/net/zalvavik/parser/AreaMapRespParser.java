/*
 * Builds a Pair from a business-area reply whose "area" array is a table. The first row lists
 * column names, and the second row holds data rows, each turned into a ContentValues keyed by
 * those names. Both entry points walk the table the same way and put the list under "arealist" and
 * the version under "ver". The string form also records "valve" as the switch flag and only logs
 * failures. The JSONObject form lets JSONException reach the caller. An empty area array makes
 * both return null.
 */
package net.zalvavik.parser;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.appcommons.types.Pair;
import net.zalvavik.dumpcatcher.logging.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Desc <p>
 *       商圈解析
 *       </p>
 */
public class AreaMapRespParser extends AbstractParser<Pair> {

	private static final String TAG = AreaMapRespParser.class.getSimpleName();

	/**
	 * Empty input returns null. Once the outer object parses, a Pair exists, so a missing or
	 * malformed result caught below still returns that Pair, with only the switch flag set. An
	 * empty result string also returns that Pair rather than null.
	 */
	@Override
	public Pair parse(String returnstr) throws JSONException {

		Log.d("weiming", "  returnstr : " + returnstr);

		Pair areaDataMap = null;
		if (!StringUtils.isEmpty(returnstr)) {

			try {
				JSONObject jsonReturnstr = new JSONObject(returnstr);
				areaDataMap = new Pair();

				if (jsonReturnstr.has("valve")) {
					areaDataMap.setSwitchFlag(jsonReturnstr.getString("valve"));
				}

				String result = jsonReturnstr.getString("result");

				if (!StringUtils.isEmpty(result)) {

					JSONObject resultJson = new JSONObject(result);

					List<ContentValues> areaDataList = new ArrayList<ContentValues>();
					JSONArray commonJsonArray = resultJson.getJSONArray("area");

					// This discards the Pair, including any switch flag already stored.
					if (commonJsonArray.length() == 0) {
						areaDataMap = null;
					} else {
						String ver = resultJson.getString("ver");

						// first row holds the column names, second row the data rows
						JSONArray jsonArray = commonJsonArray.getJSONArray(0);
						String[] nameArray = new String[jsonArray.length()];

						for (int i = 0; i < jsonArray.length(); i++) {
							nameArray[i] = jsonArray.getString(i);
						}

						// An area array that holds only the header row throws here. The catch
						// swallows it, so the Pair comes back without an arealist.
						JSONArray cityDataArray = commonJsonArray
								.getJSONArray(1);

						// Each row is read up to the header length. A shorter row throws, and
						// extra trailing columns are ignored. For example, header ["id","name"]
						// with row ["3","East"] gives {id=3, name=East}.
						for (int j = 0; j < cityDataArray.length(); j++) {
							ContentValues values = new ContentValues();
							JSONArray dataArray = cityDataArray.getJSONArray(j);

							for (int k = 0; k < jsonArray.length(); k++) {
								values.put(nameArray[k],
										dataArray.getString(k));
							}

							areaDataList.add(values);

						}

						Log.d(TAG, "ContentValues list size = "
								+ areaDataList.size());
						areaDataMap.put("ver", ver);
						areaDataMap.put("arealist", areaDataList);
					}
				}

			} catch (Exception e) {
				// The failure is only logged, and the caller gets whatever areaDataMap held at
				// that moment.
				Log.e(TAG, "", e);
			}
		}

		return areaDataMap;
	}

	/**
	 * Runs the same table walk on an already parsed object, without the valve flag or a catch.
	 * Here an empty result string returns null, and a missing result key throws.
	 */
	@Override
	public Pair parse(JSONObject jsonReturnstr) throws JSONException {

		String result = jsonReturnstr.getString("result");
		Pair areaDataMap = null;
		if (StringUtils.isEmpty(result)) {
			areaDataMap = null;
		} else {

			JSONObject resultJson = new JSONObject(result);

			areaDataMap = new Pair();
			List<ContentValues> areaDataList = new ArrayList<ContentValues>();
			JSONArray commonJsonArray = resultJson.getJSONArray("area");

			if (commonJsonArray.length() == 0) {
				areaDataMap = null;
			} else {
				String ver = resultJson.getString("ver");

				JSONArray jsonArray = commonJsonArray.getJSONArray(0);


				String[] nameArray = new String[jsonArray.length()];

				for (int i = 0; i < jsonArray.length(); i++) {
					nameArray[i] = jsonArray.getString(i);
				}

				// Unlike the string form, a missing data row throws straight to the caller.
				JSONArray cityDataArray = commonJsonArray.getJSONArray(1);

				for (int j = 0; j < cityDataArray.length(); j++) {
					ContentValues values = new ContentValues();
					JSONArray dataArray = cityDataArray.getJSONArray(j);

					for (int k = 0; k < jsonArray.length(); k++) {
						values.put(nameArray[k], dataArray.getString(k));
					}

					areaDataList.add(values);

				}

				Log.d(TAG, "ContentValues list size = " + areaDataList.size());
				areaDataMap.put("ver", ver);
				areaDataMap.put("arealist", areaDataList);
			}
		}
		return areaDataMap;
	}
}
