/*
 * Runs a parser and reports parse errors from either JSON library as one checked
 * CommParseException.
 */
package net.zalvavik.appcommons.parsers.json;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.appcommons.error.CommParseException;

import org.json.JSONException;

public class JSONUtils {

	/**
	 * Runs the parser on the reply body. A body the parser cannot read (org.json or fastjson
	 * error) becomes CommParseException; the infocode inside the bean is left to the caller.
	 */
	public static BaseType consume2(Parser<? extends BaseType> parser, String content)
			throws CommParseException {
		try {
			return parser.parse(content);
		} catch (JSONException e) {
			// Appending "" turns a null message into the text "null", so the new exception always
			// has a message. Other exceptions pass through unchanged.
			throw new CommParseException(e.getMessage() + "");
		} catch (com.alibaba.fastjson.JSONException e) {
			throw new CommParseException(e.getMessage() + "");
		}
	}
}
