/*
 * Holds the SQL table and column name strings shared by the database helper and the code that
 * reads or writes these tables, plus the keys and values stored as rows in the settings table.
 * Each group of constants below belongs to one table. Several names repeat across tables: the
 * history key, for example, appears as a column in three of them, which is what links those rows
 * back to a history row.
 */
package com.talsara.util;

public class DBColumn {

	/**
	 * The history name must stay equal to the literal table name written into the history CREATE
	 * statement, because that statement does not use this constant.
	 */
	public static final String _HISTORY_TABLENAME = "recog_history";
	public static final String _ADD_INFO_TABLENAME = "ADD_INFO";
	public static final String _BOOKMARK_TABLENAME = "BOOKMARK";
	public static final String _NOTICE_TABLENAME = "NOTICE";
	public static final String _SETTING_TABLENAME = "SETTING";
	public static final String _ACCOUNT_TABLENAME = "ACCOUNT";
	public static final String _PAGEVIEW_TABLENAME = "PAGEVIEW";

	/**
	 * Columns of the recognition history table. The history key is its autoincrement primary key.
	 */
	public static final String HISTORY_KEY = "history_key";
	public static final String HISTORY_PROGRAM_ID = "program_id";
	public static final String HISTORY_TITLE = "title";
	public static final String HISTORY_GENRE = "genre";
	public static final String HISTORY_DURATION = "duration";
	public static final String HISTORY_RECOG_SPOT = "recog_spot";
	public static final String HISTORY_CHANNEL = "channel";
	public static final String HISTORY_RECOG_FROM = "recog_from";
	public static final String HISTORY_HOMEPAGE = "homepage";
	public static final String HISTORY_HASH_TAG = "hash_tag";
	public static final String HISTORY_RECOG_DATE = "recog_date";
	public static final String HISTORY_MAIN_IMAGE = "main_image";

	/**
	 * The history key column here holds the key of the history row that this extra info belongs
	 * to.
	 */
	public static final String ADD_INFO_KEY = "info_key";
	public static final String ADD_INFO_HISTORY_KEY = "history_key";
	public static final String ADD_INFO_IS_POPUP = "is_popup";
	public static final String ADD_INFO_NAME = "name";
	public static final String ADD_INFO_TYPE = "type";
	public static final String ADD_INFO_GENRE = "genre";
	public static final String ADD_INFO_ID = "info_id";
	public static final String ADD_INFO_URL = "url";
	public static final String ADD_INFO_IMAGE_NAME = "image_name";
	public static final String ADD_INFO_LBS_JSON = "lbs_json";
	public static final String ADD_INFO_POPUP_JSON = "popup_json";

	/**
	 * Same column layout as the extra info table, plus a registration date. The history key column
	 * points at a history row in the same way.
	 */
	public static final String BOOKMARK_KEY = "info_key";
	public static final String BOOKMARK_HISTORY_KEY = "history_key";
	public static final String BOOKMARK_IS_POPUP = "is_popup";
	public static final String BOOKMARK_NAME = "name";
	public static final String BOOKMARK_TYPE = "type";
	public static final String BOOKMARK_GENRE = "genre";
	public static final String BOOKMARK_DATE = "reg_date";
	public static final String BOOKMARK_ID = "info_id";
	public static final String BOOKMARK_URL = "url";
	public static final String BOOKMARK_IMAGE_NAME = "image_name";
	public static final String BOOKMARK_LBS_JSON = "lbs_json";
	public static final String BOOKMARK_POPUP_JSON = "popup_json";

	public static final String NOTICE_KEY = "notice_key";
	public static final String NOTICE_NO = "notice_no";
	public static final String NOTICE_REG_DATE = "reg_date";
	public static final String NOTICE_TITLE = "title";
	public static final String NOTICE_CONTENT = "content";

	/**
	 * The settings table stores plain key/value string pairs. The EXTRA_KEY and EXTRA_VALUE
	 * constants at the end of this class are what get stored in it.
	 */
	public static final String SETTING_KEY = "setting_key";
	public static final String SETTING_VALUE = "setting_value";

	public static final String ACCOUNT_KEY = "account_key";
	public static final String ACCOUNT_TYPE = "account_type";
	public static final String ACCOUNT_USER_ID = "user_id";
	public static final String ACCOUNT_USER_NAME = "user_name";
	public static final String ACCOUNT_PROFILE_IMAGE = "profile_img";
	public static final String ACCOUNT_IS_MAIN = "is_main";

	public static final String PAGEVIEW_KEY = "pv_key";
	/**
	 * Year, month and day are read only when converting a version 3 database. The current PAGEVIEW
	 * table has just a date string and a count.
	 */
	public static final String PAGEVIEW_YEAR = "pv_year";
	public static final String PAGEVIEW_MONTH = "pv_month";
	public static final String PAGEVIEW_DAY = "pv_day";
	public static final String PAGEVIEW_DATE = "pv_date";
	public static final String PAGEVIEW_COUNT = "pv_count";

	/**
	 * onCreate seeds both keys with the use value. Upgrading from version 4 adds the push row if
	 * it is missing.
	 */
	public static final String EXTRA_KEY_CELLULAR = "cellular";
	public static final String EXTRA_KEY_PUSH = "push";
	public static final String EXTRA_VALUE_USE = "use";
	public static final String EXTRA_VALUE_NOT_USE = "notUse";
}
