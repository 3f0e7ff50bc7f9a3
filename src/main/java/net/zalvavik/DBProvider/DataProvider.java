/*
 * A ContentProvider over one SQLite database. It sends every URI through sMatcher to a table name
 * and, for city/single/{id}, adds an id filter. Every call on the database goes through
 * mOpenHelper, which creates the city and suggest tables the first time the database is opened.
 * Writes notify observers of the URI that was written. applyBatch wraps the batch in one
 * transaction, so the inserts and deletes it calls all commit together or not at all. Inserting
 * city/initdata does not store the given values; it loads the asset file into the empty city
 * table.
 */
package net.zalvavik.DBProvider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.zalvavik.utils.StringUtil;

/**
 * Serves the URIs of DataTableManage from the data database: city (query), city/citylist (query
 * with the caller's selection), city/single/{id} (query, update), city/temp/{n} (delete, insert:
 * the rows that replace the city table), city/initdata (insert: seeds the city table from
 * assets/city.csv when it is empty) and suggest/suggestlist (key/value rows).
 */
public class DataProvider extends ContentProvider implements DataDBColumns {

	private static final String AUTHORITY = "net.zalvavik.android.provider.data";
	/**
	 * Codes returned by sMatcher; table(), whereOf(), argsOf() and getType() all switch on them,
	 * so a new URI needs a code here and a case in table().
	 */
	private static final int CITY = 1;
	private static final int CITY_SINGLE = 2;
	private static final int CITY_LIST = 3;
	private static final int SUGGEST_LIST = 4;
	private static final int CITY_TEMP = 5;
	private static final int INIT_DATA = 6;

	/**
	 * "#" in the patterns matches one numeric path segment only, so city/single/abc gets NO_MATCH
	 * and table() throws for it.
	 */
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, "city", CITY);
		sMatcher.addURI(AUTHORITY, "city/single/#", CITY_SINGLE);
		sMatcher.addURI(AUTHORITY, "city/citylist", CITY_LIST);
		sMatcher.addURI(AUTHORITY, "suggest/suggestlist", SUGGEST_LIST);
		sMatcher.addURI(AUTHORITY, "city/temp/#", CITY_TEMP);
		sMatcher.addURI(AUTHORITY, "city/initdata", INIT_DATA);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs once, when data.db does not yet exist, and builds both tables in that new
			// database.
			DataTableManage.createCityTable(db, DataTableManage.TABLE_NAME_CITY);
			DataTableManage.createPersistentValue(db, TABLE_NAME_SUGGEST);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/** The table behind a URI; an unknown URI throws IllegalArgumentException. */
	private static String table(Uri uri) {
		switch (sMatcher.match(uri)) {
		case CITY:
		case CITY_SINGLE:
		case CITY_LIST:
		case CITY_TEMP:
		case INIT_DATA:
			return DataTableManage.TABLE_NAME_CITY;
		case SUGGEST_LIST:
			return TABLE_NAME_SUGGEST;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** For city/single/{id}, adds "id = ?" with the last path segment to the caller's selection. */
	private static String whereOf(Uri uri, String selection) {
		// concatenateWhere wraps both sides in parentheses, e.g. selection "name = ?" becomes
		// "(name = ?) AND (id = ?)"; a null or empty selection gives just "id = ?".
		if (sMatcher.match(uri) == CITY_SINGLE) {
			return DatabaseUtils.concatenateWhere(selection, "id = ?");
		}
		return selection;
	}

	private static String[] argsOf(Uri uri, String[] selectionArgs) {
		// The id is appended after the caller's own args so it lines up with the "id = ?" that
		// whereOf puts last, e.g. args ["x"] on city/single/42 become ["x", "42"].
		if (sMatcher.match(uri) == CITY_SINGLE) {
			return DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { uri.getLastPathSegment() });
		}
		return selectionArgs;
	}

	@Override
	public String getType(Uri uri) {
		// Only city/single/{id} is a single item; every other URI, even one that would not match,
		// reports the directory type.
		return sMatcher.match(uri) == CITY_SINGLE ? DataTableManage.TYPE_ITEM
				: DataTableManage.TYPE_DIR;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(table(uri),
				projection, whereOf(uri, selection), argsOf(uri, selectionArgs),
				null, null, sortOrder);
		// Registers the cursor for changes on this URI, so the notifyChange calls in insert,
		// update and delete make observers reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// city/initdata ignores values, sends no change notification and returns its own URI.
		// Because it only seeds when the city table has no rows, calling it again changes nothing.
		if (sMatcher.match(uri) == INIT_DATA) {
			if (DatabaseUtils.queryNumEntries(db, DataTableManage.TABLE_NAME_CITY) == 0) {
				seedCities(db);
			}
			return uri;
		}
		// insertOrThrow throws SQLException on failure instead of returning -1; inside applyBatch
		// that exception aborts the whole transaction.
		long rowId = db.insertOrThrow(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The new row id is appended to the request URI, e.g. city/temp/1 with row 57 gives
		// city/temp/1/57.
		return Uri.withAppendedPath(uri, String.valueOf(rowId));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(table(uri), values,
				whereOf(uri, selection), argsOf(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(table(uri),
				whereOf(uri, selection), argsOf(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** Applies the batch in one transaction, so a failed insert leaves the old rows in place. */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// super.applyBatch calls insert, update and delete on this provider, and they use the same
		// helper's database, so their writes join this transaction.
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			// Only reached when no operation threw. Without it, endTransaction rolls back every
			// delete and insert of the batch.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts every row of the city data file. Its first line names the columns (id, dirname,
	 * name, pinyin, hot); capletter comes from the pinyin and sort keeps the file's order.
	 */
	private void seedCities(SQLiteDatabase db) {
		// The whole file goes in as one transaction, so a read or insert failure leaves the city
		// table empty and the next initdata insert tries again.
		db.beginTransaction();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getContext().getAssets().open(CITY_DATA_ASSET), "UTF-8"));
			try {
				// Header names are used as column names as written, so their order sets how each
				// data line's fields are read.
				String[] columns = reader.readLine().trim().split(",");
				String line;
				int sort = 0;
				while ((line = reader.readLine()) != null) {
					// Blank lines are skipped and do not use up a sort number.
					if (line.trim().length() == 0) {
						continue;
					}
					// Fields are matched to columns by position; a line with fewer fields than the
					// header throws ArrayIndexOutOfBoundsException, which rolls back the
					// transaction.
					String[] fields = line.trim().split(",");
					ContentValues values = new ContentValues();
					for (int i = 0; i < columns.length; i++) {
						values.put(columns[i], fields[i]);
					}
					values.put("capletter", StringUtil.getAlpha(values.getAsString("pinyin")));
					// Counts only the rows inserted, from 0, e.g. the third city in the file gets
					// sort 2.
					values.put("sort", sort++);
					db.insertOrThrow(DataTableManage.TABLE_NAME_CITY, null, values);
				}
			} finally {
				reader.close();
			}
			db.setTransactionSuccessful();
		} catch (IOException e) {
			// The unchecked wrapper lets insert() pass the error up; the finally below ends the
			// transaction without success, so nothing is kept.
			throw new IllegalStateException("Cannot read " + CITY_DATA_ASSET, e);
		} finally {
			db.endTransaction();
		}
	}
}
