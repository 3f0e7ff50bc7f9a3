package net.zalvavik.model;

import net.zalvavik.android.lib.util.commons.BaseType;

/**
 * An area (district) of a city, as IDataArea hands it out. IDataArea has no implementation in
 * the app, so nothing fills or reads one.
 */
public class AreaBean implements BaseType {
}
