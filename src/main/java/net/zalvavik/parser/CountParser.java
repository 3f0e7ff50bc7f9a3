/*
 * Reads infocode, infotext and a numeric count from a count reply into a CountResp, each only when
 * its key exists.
 */
package net.zalvavik.parser;

import android.text.TextUtils;

import net.zalvavik.appcommons.parsers.json.AbstractParser;
import net.zalvavik.model.CountResp;

import org.json.JSONException;
import org.json.JSONObject;

public class CountParser extends AbstractParser<CountResp> {

    public CountParser() {
    }

    @Override
    public CountResp parse(final String content) throws JSONException {

        final CountResp countResp = new CountResp();

        // There is no empty check, so empty content makes this constructor throw instead of
        // returning an empty bean.
        final JSONObject json = new JSONObject(content);

        if (json.has("infocode")) {
            countResp.setInfocode(json.getString("infocode"));
        }

        if (json.has("infotext")) {
            countResp.setInfotext(json.getString("infotext"));
        }

        if (json.has("result")) {

        	// The value is first read as text so that an empty "" result is skipped. A non-empty
        	// value must be numeric or getInt throws: "12" gives count 12.
        	String s = json.getString("result");
        	if(!TextUtils.isEmpty(s)){
        		countResp.setCount(json.getInt("result"));
        	}
        }

        return countResp;
    }
}
