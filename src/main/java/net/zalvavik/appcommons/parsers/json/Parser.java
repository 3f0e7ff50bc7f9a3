/*
 * Parsers can be fed raw reply text or an object already taken out of a larger reply, which is how
 * GroupParser uses them for each array element.
 */
package net.zalvavik.appcommons.parsers.json;

import net.zalvavik.android.lib.util.commons.BaseType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a server reply, as text or as an already parsed JSONObject, into a bean.
 */
public interface Parser<T extends BaseType> {

	public T parse(String content) throws JSONException;

	public T parse(JSONObject json) throws JSONException;
}
