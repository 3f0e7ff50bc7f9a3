/*
 * Holds the content URIs and MIME types for the city data provider, plus static builders for three
 * SQLite tables. Each builder assembles a CREATE TABLE IF NOT EXISTS statement from SQLHelper
 * fragments and column names, and runs it with execSQL. Each reports success as a boolean and
 * swallows SQLException, so the returned flag is the only sign of failure. The city table's
 * columns match the projection and sort keys that DataHelper uses.
 */
package net.zalvavik.DBProvider;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public final class DataTableManage implements DataDBColumns,
		PersistentValueColumns {

	/**
	 * Serves as the path segment shared by the URIs, the suffix of both MIME types and the city
	 * table name.
	 */
	protected static final String CONTENT_NAME = "city";
	/**
	 * Every URI shares the authority net.zalvavik.android.provider.data. DataHelper passes
	 * that same authority to applyBatch.
	 */
	public static final Uri CONTENT_SINGLE_URI = Uri
			.parse("content://net.zalvavik.android.provider.data/city/single");
	public static final Uri CONTENT_CITY_URI = Uri
			.parse("content://net.zalvavik.android.provider.data/city");
	public static final Uri CONTENT_CITYLIST_URI = Uri
			.parse("content://net.zalvavik.android.provider.data/city/citylist");
	public static final Uri CONTENT_SUGGES_URI = Uri
			.parse("content://net.zalvavik.android.provider.data/suggest/suggestlist");
	/**
	 * DataHelper appends "1" to this URI for both the delete and the inserts of its batch.
	 */
	public static final Uri CONTENT_CITY_TEMP_URI = Uri
			.parse("content://net.zalvavik.android.provider.data/city/temp");

	public static final Uri CONTENT_INIT_DATADB_URI = Uri
			.parse("content://net.zalvavik.android.provider.data/city/initdata");
	/**
	 * Resolves to "vnd.android.cursor.dir/city" for row sets; TYPE_ITEM resolves to
	 * "vnd.android.cursor.item/city" for a single row.
	 */
	public static final String TYPE_DIR = "vnd.android.cursor.dir/"
			+ CONTENT_NAME;
	public static final String TYPE_ITEM = "vnd.android.cursor.item/"
			+ CONTENT_NAME;

	protected static final String TABLE_NAME_CITY = CONTENT_NAME;

	/**
	 * Builds a key/value table, e.g. for table "pv": "CREATE TABLE IF NOT EXISTS pv (persistent_id
	 * INTEGER PRIMARY KEY AUTOINCREMENT, persistent_key TEXT, persistent_value TEXT );". Returns
	 * true if execSQL succeeds, including when the table already exists, and false on
	 * SQLException.
	 */
	protected static boolean createPersistentValue(
			final SQLiteDatabase database, final String tableName) {
		boolean flag = false;
		final StringBuilder sqlSb = new StringBuilder();

		sqlSb.append(SQLHelper.CREATE_TABLE);
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(tableName);
		sqlSb.append(SQLHelper.MARK_L_BRACKETS);
		sqlSb.append(PersistentValueColumns.COLUMN_PERSISTENT_ID);
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.PRIMARY_KEY);
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.AUTO_INCREMENT);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append(PersistentValueColumns.COLUMN_PERSISTENT_KEY);
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append(PersistentValueColumns.COLUMN_PERSISTENT_VALUE);
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_R_BRACKETS);
		try {
			database.execSQL(sqlSb.toString());
			flag = true;
		} catch (SQLException e) {

		}
		return flag;
	}

	/**
	 * Eight columns (id, dirname, pid, pinyin, name, proid, hot, sort) with no primary key or
	 * unique constraint, so rows with the same id are accepted. The table name is appended as is,
	 * so it must be a valid SQL identifier.
	 */
	protected static boolean createAreaTable(final SQLiteDatabase database,
			final String tableName) {
		boolean flag = false;
		final StringBuilder sqlSb = new StringBuilder();
		sqlSb.append(SQLHelper.CREATE_TABLE);
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(tableName);
		sqlSb.append(SQLHelper.MARK_L_BRACKETS);
		sqlSb.append("id");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("dirname");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("pid");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("pinyin");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("name");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("proid");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("hot");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("sort");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_R_BRACKETS);
		try {
			database.execSQL(sqlSb.toString());
			flag = true;
		} catch (SQLException e) {

		}
		return flag;
	}

	/**
	 * Fourteen columns with id as primary key. The sort and capletter columns back the ordering in
	 * DataHelper.getCityList, and versionname and versiontime are the fields that updateCityByID
	 * rewrites.
	 */
	protected static boolean createCityTable(final SQLiteDatabase database,
			final String tableName) {
		boolean flag = false;
		final StringBuilder sqlSb = new StringBuilder();
		sqlSb.append(SQLHelper.CREATE_TABLE);
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(tableName);
		sqlSb.append(SQLHelper.MARK_L_BRACKETS);
		sqlSb.append("id");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.PRIMARY_KEY);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("dirname");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("pid");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("name");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("proid");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("hot");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("sort");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);

		sqlSb.append("versionname");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);
		sqlSb.append("versiontime");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);

		sqlSb.append("pinyin");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);

		sqlSb.append("capletter");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);

		sqlSb.append("publish");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);
		sqlSb.append(SQLHelper.MARK_COMMA);

		sqlSb.append("extenddata");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_TEXT);
		sqlSb.append(SQLHelper.MARK_COMMA);

		// Every column before this one ends with MARK_COMMA; tuan has none, so the statement
		// closes as "tuan INTEGER );".
		sqlSb.append("tuan");
		sqlSb.append(SQLHelper.MARK_BLANK);
		sqlSb.append(SQLHelper.TYPE_INTEGER);

		sqlSb.append(SQLHelper.MARK_R_BRACKETS);
		try {
			database.execSQL(sqlSb.toString());
			flag = true;
		} catch (SQLException e) {

		}
		return flag;
	}
}
