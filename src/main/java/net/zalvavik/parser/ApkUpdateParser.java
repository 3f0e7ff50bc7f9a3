/*
 * Turns an app-update reply into an ApkUpdateBean. The infocode is copied whenever it is present.
 * Only a zero code together with a non-empty result fills path, version, force flag and prompt
 * text, which are read from a fixed spot in nested arrays. Empty input returns null rather than a
 * bean.
 */
package net.zalvavik.parser;

import android.text.TextUtils;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.error.ErrorCode;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.ApkUpdateBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateParser extends AbstractParser<ApkUpdateBean> {

	@Override
	public ApkUpdateBean parse(String returnstr) throws JSONException {
		ApkUpdateBean apkUpdateBean = new ApkUpdateBean();

		Log.d("58", "  returnstr : " + returnstr);

		// This check comes after the bean is built and the input is logged, so an empty string
		// returns null and that bean is dropped.
		if (StringUtils.isEmpty(returnstr)) {
			return null;
		}

		JSONObject CommonJsonObject = new JSONObject(returnstr);

		if (CommonJsonObject.has("infocode")) {
			String infocode = CommonJsonObject.getString("infocode");
			apkUpdateBean.setInfocode(infocode);

			// Any other code, or a missing result key, leaves the update fields unset while still
			// returning the bean with its infocode.
			if (ErrorCode.parseInt(infocode) == 0
					&& CommonJsonObject.has("result")) {

				String result = CommonJsonObject.getString("result");

				if (!TextUtils.isEmpty(result)) {

					// The result value is itself JSON text for an array. Its second element must
					// be an array whose first element is the row: [x,[["p","2","1","t"]]] gives
					// path "p", version "2", isForce "1" and promptText "t". Any shorter shape
					// throws JSONException.
					JSONArray c1 = new JSONArray(result);
					JSONArray c2 = c1.getJSONArray(1);
					JSONArray c3 = c2.getJSONArray(0);

					apkUpdateBean.setPath(c3.getString(0));
					apkUpdateBean.setVersionnumber(c3.getString(1));
					apkUpdateBean.setIsForce(c3.getString(2));
					apkUpdateBean.setPromptText(c3.getString(3));
				}

			}
		}

		return apkUpdateBean;
	}

}
