/*
 * Column names of the key/value table built by DataTableManage.createPersistentValue.
 */
package net.zalvavik.DBProvider;

import android.provider.BaseColumns;

interface PersistentValueColumns extends BaseColumns, CommonColumns {
	String COLUMN_PERSISTENT_ID = "persistent_id";
	String COLUMN_PERSISTENT_KEY = "persistent_key";
	String COLUMN_PERSISTENT_VALUE = "persistent_value";
}
