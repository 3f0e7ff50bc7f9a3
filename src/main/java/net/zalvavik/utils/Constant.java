package net.zalvavik.utils;

import java.text.SimpleDateFormat;

/**
 * Date formats shared by the app.
 */
public class Constant {

	/** Time stamp in file names (camera pictures). */
	public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/** Time the city area data was updated, kept in the city table. */
	public static final SimpleDateFormat AREA_DATAFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
