/*
 * Joins ArrayList and the BaseType marker, so a parsed list can go wherever a single bean is
 * expected.
 */
package net.zalvavik.appcommons.types;

import java.util.ArrayList;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * An ordered list of beans that is itself a bean.
 */
public class Group<T extends BaseType> extends ArrayList<T> implements BaseType {

	private static final long serialVersionUID = 1L;
}
