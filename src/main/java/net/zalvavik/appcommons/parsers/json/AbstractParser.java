/*
 * The string form builds a JSONObject and the object form writes it back to text. A subclass
 * overrides one of them, so each call ends in that override.
 */
package net.zalvavik.appcommons.parsers.json;

import net.zalvavik.android.lib.util.commons.BaseType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each parser overrides at least one of the two parse methods; the other one hands over to it.
 */
public abstract class AbstractParser<T extends BaseType> implements Parser<T> {

	@Override
	public T parse(String content) throws JSONException {
		// new JSONObject throws JSONException for text that is not a JSON object, such as a
		// top-level array.
		return parse(new JSONObject(content));
	}

	@Override
	public T parse(JSONObject json) throws JSONException {
		return parse(json.toString());
	}
}
