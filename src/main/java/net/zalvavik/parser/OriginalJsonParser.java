/*
 * Passes the raw reply through without any JSON parsing. A non-empty string is stored as the
 * infotext of a new Resp, and empty input returns null.
 */
package net.zalvavik.parser;

import net.zalvavik.android.lib.util.commons.StringUtils;
import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.appcommons.types.Resp;
import net.zalvavik.dumpcatcher.logging.Log;

import org.json.JSONException;

/**
 * 
 * @Desc <p>原始的Json</p>
 */
public class OriginalJsonParser extends AbstractParser<Resp> {

	@Override
	public Resp parse(String returnstr) throws JSONException {
		Resp resp = null;

		Log.d("58", "  returnstr : " + returnstr);

		if (!StringUtils.isEmpty(returnstr)) {

			resp = new Resp();
			
			resp.setInfotext(returnstr);
		}

		return resp;
	}

}
