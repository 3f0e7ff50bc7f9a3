/*
 * Constants of the data database shared by DataProvider; DATABASE_VERSION goes to DatabaseHelper,
 * whose onUpgrade does nothing when this number rises.
 */
package net.zalvavik.DBProvider;

/**
 * Names of the data database that DataProvider opens and of its tables besides the city table.
 */
interface DataDBColumns {
	String DATABASE_NAME = "data.db";
	int DATABASE_VERSION = 1;
	/** Key/value table behind suggest/suggestlist, built by createPersistentValue. */
	String TABLE_NAME_SUGGEST = "suggest";
	/** City data file in assets that city/initdata loads. Its first line names the columns. */
	String CITY_DATA_ASSET = "city.csv";
}
