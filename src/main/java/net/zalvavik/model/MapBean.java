/*
 * A string-to-string HashMap with one entry per column; it adds only the BaseType interface and a
 * fixed serialVersionUID.
 */
package net.zalvavik.model;

import java.util.HashMap;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * One table row as column name to value, written to the city table as is.
 */
public class MapBean extends HashMap<String, String> implements BaseType {

	private static final long serialVersionUID = 1L;
}
