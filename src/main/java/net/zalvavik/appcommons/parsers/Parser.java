/*
 * One-method contract that turns a raw reply string into a BaseType bean and reports unreadable
 * text as CommParseException.
 */
package net.zalvavik.appcommons.parsers;

import net.zalvavik.android.lib.util.commons.BaseType;
import net.zalvavik.appcommons.error.CommParseException;

/**
 * Parser contract of the older HttpApi (appcommons.http); the JSON layer uses parsers.json.Parser.
 */
public interface Parser<T extends BaseType> {

	public T parse(String content) throws CommParseException;
}
