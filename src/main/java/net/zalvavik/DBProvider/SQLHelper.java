/*
 * Holds the SQL keywords, type names and punctuation that the table builders concatenate into
 * statements. The spacing is part of each fragment: MARK_L_BRACKETS starts with a space and
 * MARK_R_BRACKETS adds " );", so callers join words only with MARK_BLANK or MARK_COMMA.
 */
package net.zalvavik.DBProvider;

interface SQLHelper {

	String MARK_R_BRACKETS = " );";
	String MARK_L_BRACKETS = " (";
	String MARK_BLANK = " ";
	String MARK_COMMA = ", ";
	String MARK_EQUAL = " = ";

	String MARK_SINGLE_QUOTE = "'";

	String ADD_COLUMN = "ADD COLUMN";
	String ALTER_TABLE = "ALTER TABLE";
	String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS";
	String DROP_TABLE = "DROP TABLE IF EXISTS";
	String PRIMARY_KEY = "PRIMARY KEY";
	String NOT_NULL = "NOT NULL";
	String DEFAULT = "DEFAULT";
	String AUTO_INCREMENT = "AUTOINCREMENT";

	String AND = MARK_BLANK + "AND" + MARK_BLANK;
	String ORDER_BY = "ORDER" + MARK_BLANK + "BY";
	String ORDER_ASC = "ASC";
	String ORDER_DESC = "DESC";

	String TYPE_TEXT = "TEXT";
	String TYPE_INTEGER = "INTEGER";
	String TYPE_LONG = "LONG";
	String TYPE_BLOB = "BLOB";
	String TYPE_DATE = "DATE";

}
