/*
 * Turns a JSON array into a Group by giving each element, as a JSONObject, to the sub parser and
 * adding the beans in array order.
 */
package net.zalvavik.appcommons.parsers.json;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.appcommons.types.Group;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses a JSON array of objects into a Group, each element with the sub parser, in array order.
 */
public class GroupParser<T extends BaseType> {

	private final Parser<T> mSubParser;

	public GroupParser(Parser<T> subParser) {
		mSubParser = subParser;
	}

	public Group<T> parse(JSONArray array) throws JSONException {
		Group<T> group = new Group<T>();
		// An element that is not an object throws JSONException, and the whole parse fails with no
		// partial group; an empty array gives an empty group.
		for (int i = 0; i < array.length(); i++) {
			group.add(mSubParser.parse(array.getJSONObject(i)));
		}
		return group;
	}
}
