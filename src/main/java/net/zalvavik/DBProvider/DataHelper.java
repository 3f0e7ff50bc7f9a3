/*
 * Reads and writes city rows through a ContentResolver, using the content URIs defined by
 * DataTableManage. Callers get the single shared instance from getInstance and then pass a
 * ContentResolver to each method; the instance itself holds only the Context it was built with.
 * The query methods turn each cursor row into a CityBean whose id is a string. updateTempData
 * replaces the rows behind the temporary-city URI in one batch and, only after that batch applies,
 * records the app version through PersistentUtils.
 */
package net.zalvavik.DBProvider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.zalvavik.appcommons.types.Group;
import net.zalvavik.dumpcatcher.logging.Log;
import net.zalvavik.model.CityBean;
import net.zalvavik.model.MapBean;
import net.zalvavik.utils.Constant;
import net.zalvavik.utils.ContextCheckUtil;
import net.zalvavik.utils.PersistentUtils;
import net.zalvavik.utils.StringUtil;

public final class DataHelper implements IDataCity {
	private static final String TAG = DataHelper.class.getSimpleName();
	/**
	 * Created lazily by getInstance; the Context passed on the first call is kept from then on,
	 * and contexts passed on later calls are ignored.
	 */
	private static DataHelper instance = null;
	protected final Context mContext;
	/**
	 * Column list shared by all three queries; the getColumnIndex lookups below rely on these
	 * names, so any column read from a cursor must be listed here.
	 */
	private static final String[] projection = { "id",
			"dirname", "pid", "name",
			"proid", "hot", "versionname",
			"versiontime", "pinyin" };
	protected int mMaxPostCount = 100;

	private DataHelper(Context context) {
		ContextCheckUtil.checkContext(context);
		mContext = context;
	}

	public static DataHelper getInstance(final Context context) {
		if (instance == null) {
			synchronized (DataHelper.class) {
				// The second null check, made inside the lock, stops two threads that both passed
				// the first check from each building an instance.
				if (instance == null) {
					instance = new DataHelper(context);
				}
			}
		}
		return instance;
	}

	protected Context getContext() {
		return mContext;
	}

	@Override
	public CityBean getCityById(ContentResolver cr, String cid) {

		// The id becomes the last path segment, e.g. cid "12" gives .../city/single/12.
		Uri cityUri = Uri.withAppendedPath(DataTableManage.CONTENT_SINGLE_URI,
				cid);
		Cursor cursor = null;
		CityBean entity = new CityBean();
		try {
			cursor = cr.query(cityUri, projection, null, null, null);
			// Null comes back both when the provider returns no cursor and when no row matches;
			// otherwise only id, name, dirname and versionname are copied into the bean.
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				final int idColumn = cursor.getColumnIndex("id");
				final int nameColumn = cursor.getColumnIndex("name");
				final int dirnameColumn = cursor
						.getColumnIndex("dirname");
				int versionColumn = cursor
						.getColumnIndex("versionname");
				final int id = cursor.getInt(idColumn);
				final String name = cursor.getString(nameColumn);
				final String dirname = cursor.getString(dirnameColumn);
				final String versionName = cursor.getString(versionColumn);
				// Converts the integer id to text, e.g. 12 becomes "12".
				entity.setId(id + "");
				entity.setName(name);
				entity.setDirname(dirname);
				entity.setVersionName(versionName);
			} else {
				return null;
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return entity;
	}

	@Override
	public List<CityBean> getCityList(ContentResolver cr, boolean ishot,
			String provinceId, int order) {
		List<CityBean> resolves = new ArrayList<CityBean>();
		CityBean cityBean = null;
		Cursor cursor = null;
		Uri cityUri = DataTableManage.CONTENT_CITY_URI;
		try {
			// ishot false returns null without querying.
			if (ishot) {
				// order 0 lists every row sorted by capletter, then sort; any other value keeps
				// only rows with hot >= 1, ordered by hot ascending.
				if (order == 0) {
					cursor = cr.query(cityUri, projection, null, null,
							"capletter , sort");
				} else {
					cursor = cr.query(cityUri, projection, "hot>= ?",
							new String[] { "1" }, "hot");
				}

			} else {
				return null;
			}
			// A null cursor or an empty result gives null rather than an empty list, so callers
			// must check for null.
			if (cursor != null && cursor.moveToFirst()) {
				final int count = cursor.getCount();
				final int idColumn = cursor.getColumnIndex("id");
				final int nameColumn = cursor.getColumnIndex("name");
				final int dirnameColumn = cursor
						.getColumnIndex("dirname");
				final int versionnameColumn = cursor
						.getColumnIndex("versionname");
				final int versiontimeColumn = cursor
						.getColumnIndex("versiontime");
				final int pinyinColumn = cursor
						.getColumnIndex("pinyin");
				// Walks exactly getCount rows from the first, advancing with moveToNext at the end
				// of each pass.
				for (int i = 0; i < count; i++) {
					final int id = cursor.getInt(idColumn);
					final String name = cursor.getString(nameColumn);
					final String dirname = cursor.getString(dirnameColumn);
					final String versionname = cursor
							.getString(versionnameColumn);
					final String versiontime = cursor
							.getString(versiontimeColumn);
					final String pinyin = cursor.getString(pinyinColumn);
					cityBean = new CityBean();
					cityBean.setId(id + "");
					cityBean.setName(name);
					cityBean.setDirname(dirname);
					cityBean.setVersionName(versionname);
					cityBean.setVersionTime(versiontime);
					cityBean.setPinyin(pinyin);
					resolves.add(cityBean);
					cursor.moveToNext();
				}
			} else {
				return null;
			}

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return resolves;
	}

	@Override
	public List<CityBean> getCityListByKey(ContentResolver cr, String cityname) {
		List<CityBean> resolves = new ArrayList<CityBean>();
		CityBean cityBean = null;
		Cursor cursor = null;
		Uri cityListBykeyUri = DataTableManage.CONTENT_CITYLIST_URI;
		try {
			// Substring match: cityname "an" becomes the pattern "%an%", bound as an argument.
			// Unlike getCityList, no match yields an empty list rather than null, and pinyin is
			// not copied.
			cursor = cr.query(cityListBykeyUri, projection, "name like ?",
					new String[] { "%" + cityname + "%" }, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int count = cursor.getCount();
				final int idColumn = cursor.getColumnIndex("id");
				final int nameColumn = cursor.getColumnIndex("name");
				final int dirnameColumn = cursor
						.getColumnIndex("dirname");
				final int versionnameColumn = cursor
						.getColumnIndex("versionname");
				final int versiontimeColumn = cursor
						.getColumnIndex("versiontime");
				for (int i = 0; i < count; i++) {
					final int id = cursor.getInt(idColumn);
					final String name = cursor.getString(nameColumn);
					final String dirname = cursor.getString(dirnameColumn);
					final String versionname = cursor
							.getString(versionnameColumn);
					final String versiontime = cursor
							.getString(versiontimeColumn);
					cityBean = new CityBean();
					cityBean.setId(id + "");
					cityBean.setName(name);
					cityBean.setDirname(dirname);
					cityBean.setVersionName(versionname);
					cityBean.setVersionTime(versiontime);
					resolves.add(cityBean);
					cursor.moveToNext();
				}
			}

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}
		return resolves;
	}

	@Override
	public void updateCityByID(ContentResolver cr, String belongcityId,
			String areaVersionname) {
		Uri cityUpdateByIdUri = Uri.withAppendedPath(
				DataTableManage.CONTENT_SINGLE_URI, belongcityId);

		// Only versionname and versiontime change; versiontime is set to the current time
		// formatted with Constant.AREA_DATAFORMAT.
		final ContentValues value = new ContentValues();
		value.put("versionname", areaVersionname);
		value.put("versiontime",
				Constant.AREA_DATAFORMAT.format(new Date()));

		cr.update(cityUpdateByIdUri, value, null, null);
	}

	@Override
	public int updateTempData(ContentResolver cr, Group<MapBean> result,
			String appver) {
		// Returns 0 once the batch applies and the version is saved. It returns 1 when result is
		// null or empty, or when any step throws.
		int return_int = 1;
		if (result == null || result.size() == 0) {
			return_int = 1;
		} else {
			ArrayList<ContentProviderOperation> resolves = new ArrayList<ContentProviderOperation>();
			Uri cityAllUri_withappend = Uri.withAppendedPath(
					DataTableManage.CONTENT_CITY_TEMP_URI, "1");
			try {
				// The delete is queued first, so within the batch the old rows behind temp/1 are
				// removed before the new ones are inserted.
				resolves.add(ContentProviderOperation.newDelete(
						cityAllUri_withappend).build());

				for (MapBean citybean : result) {
					ContentValues contentValues = new ContentValues();
					// Every key of the MapBean becomes a column value. A pinyin key, matched
					// case-insensitively, also fills capletter from StringUtil.getAlpha, which
					// getCityList sorts by.
					for (Map.Entry<String, String> entry : citybean.entrySet()) {
						contentValues.put(entry.getKey(), entry.getValue());
						if ("pinyin"
								.equalsIgnoreCase(entry.getKey())) {
							contentValues.put("capletter",
									StringUtil.getAlpha(entry.getValue()));
						}
					}
					resolves.add(ContentProviderOperation.newInsert(
							cityAllUri_withappend).withValues(contentValues)
							.build());
					Log.d(TAG, " contentValues=" + contentValues.toString());
				}
				// This authority must match the one in the DataTableManage URIs that the
				// operations target.
				cr.applyBatch("net.zalvavik.android.provider.data", resolves);
				return_int = 0;
				// Saved only after applyBatch returns, so a failed batch leaves the stored city
				// version unchanged.
				PersistentUtils.saveCityVer(getContext(), appver);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				return_int = 1;
			}
		}
		return return_int;
	}

	@Override
	public void initDataDB(ContentResolver cr) {
		Uri initDataDBUri = DataTableManage.CONTENT_INIT_DATADB_URI;
		// No values are sent; the request is carried by the URI alone.
		cr.insert(initDataDBUri, null);
	}

}
