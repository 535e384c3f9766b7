/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper. A fresh
 * install gets seven tables and two default settings rows. On upgrade, older versions 3 and 4 are
 * migrated in place, keeping their data. Any other older version has every table dropped and
 * rebuilt, which loses all stored rows. The table and column names used throughout come from
 * DBColumn.
 */
package com.talsara.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

import kr.co.branetor.tvut.item.TVUTPageViewData;
import kr.co.branetor.tvut.util.Log;

public class DataBaseTableConnect extends SQLiteOpenHelper {

	/**
	 * Raising this number makes Android call onUpgrade with the stored version, so the switch
	 * there must handle each version whose data should survive.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "tvutDB.db";

	public static final class DataBases {
		public static final class CreateDB implements BaseColumns {
			/**
			 * Column names in this literal must match the HISTORY constants in DBColumn by hand,
			 * since none of them are built from those constants.
			 */
			public static final String _CREATE_HISTORY = "CREATE TABLE recog_history ( history_key INTEGER PRiMARY KEY AUTOINCREMENT,   program_id VARCHAR[255], "
					+ " title VARCHAR[255], "
					+ " genre VARCHAR[10], "
					+ " duration INTEGER, "
					+ " recog_spot INTEGER, "
					+ " channel VARCHAR[10], "
					+ " recog_from VARCHAR[10], "
					+ " homepage VARCHAR[255], "
					+ " hash_tag VARCHAR[255], "
					+ " recog_date INTEGER, "
					+ " main_image VARCHAR[255] " + " );";

			public static final String _CREATE_ADD_INFO = "CREATE TABLE "
					+ DBColumn._ADD_INFO_TABLENAME + " ( "
					+ DBColumn.ADD_INFO_KEY + " INTEGER PRiMARY KEY AUTOINCREMENT,   "
					+ DBColumn.ADD_INFO_HISTORY_KEY + " INTEGER, "
					+ DBColumn.ADD_INFO_IS_POPUP + " NUMERIC, "
					+ DBColumn.ADD_INFO_NAME + " VARCHAR[255], "
					+ DBColumn.ADD_INFO_TYPE + " VARCHAR[10], "
					+ DBColumn.ADD_INFO_GENRE + " VARCHAR[10], "
					+ DBColumn.ADD_INFO_ID + " INTEGER, "
					+ DBColumn.ADD_INFO_URL + " VARCHAR[255], "
					+ DBColumn.ADD_INFO_IMAGE_NAME + " VARCHAR[255], "
					+ DBColumn.ADD_INFO_LBS_JSON + " TEXT, "
					+ DBColumn.ADD_INFO_POPUP_JSON + " TEXT " + " );";

			public static final String _CREATE_BOOKMARK = "CREATE TABLE "
					+ DBColumn._BOOKMARK_TABLENAME + " ( "
					+ DBColumn.BOOKMARK_KEY + " INTEGER PRiMARY KEY AUTOINCREMENT,   "
					+ DBColumn.BOOKMARK_HISTORY_KEY + " INTEGER, "
					+ DBColumn.BOOKMARK_IS_POPUP + " NUMERIC, "
					+ DBColumn.BOOKMARK_NAME + " VARCHAR[255], "
					+ DBColumn.BOOKMARK_TYPE + " VARCHAR[10], "
					+ DBColumn.BOOKMARK_GENRE + " VARCHAR[10], "
					+ DBColumn.BOOKMARK_DATE + " INTEGER, "
					+ DBColumn.BOOKMARK_ID + " INTEGER, "
					+ DBColumn.BOOKMARK_URL + " VARCHAR[255], "
					+ DBColumn.BOOKMARK_IMAGE_NAME + " VARCHAR[255], "
					+ DBColumn.BOOKMARK_LBS_JSON + " TEXT, "
					+ DBColumn.BOOKMARK_POPUP_JSON + " TEXT " + " );";

			public static final String _CREATE_NOTICE = "CREATE TABLE "
					+ DBColumn._NOTICE_TABLENAME + " ( "
					+ DBColumn.NOTICE_KEY + " INTEGER PRiMARY KEY AUTOINCREMENT,   "
					+ DBColumn.NOTICE_NO + " INTEGER, " + DBColumn.NOTICE_REG_DATE
					+ " INTEGER, " + DBColumn.NOTICE_TITLE + " NUMERIC, "
					+ DBColumn.NOTICE_CONTENT + " VARCHAR[255] " + " );";

			/**
			 * The settings table has no primary key or unique constraint, so the same key could be
			 * inserted twice. That is why the version 4 upgrade checks for the push row before
			 * inserting it.
			 */
			public static final String _CREATE_SETTING = "CREATE TABLE "
					+ DBColumn._SETTING_TABLENAME + " ( " + DBColumn.SETTING_KEY
					+ " VARCHAR[32], " + "  " + DBColumn.SETTING_VALUE
					+ " VARCHAR[255] " + " );";

			public static final String _CREATE_ACCOUNT = "CREATE TABLE "
					+ DBColumn._ACCOUNT_TABLENAME + " ( " + DBColumn.ACCOUNT_KEY
					+ " INTEGER PRiMARY KEY AUTOINCREMENT,   "
					+ DBColumn.ACCOUNT_TYPE + " INTEGER, "
					+ DBColumn.ACCOUNT_USER_ID + " VARCHAR[255], "
					+ DBColumn.ACCOUNT_USER_NAME + " VARCHAR[255], "
					+ DBColumn.ACCOUNT_PROFILE_IMAGE + " VARCHAR[255], "
					+ DBColumn.ACCOUNT_IS_MAIN + " NUMERIC " + " );";

			/**
			 * The date column holds yyyyMMdd strings, which the version 3 conversion produces. The
			 * old year, month and day columns are gone from this layout.
			 */
			public static final String _CREATE_PAGEVIEW = "CREATE TABLE "
					+ DBColumn._PAGEVIEW_TABLENAME + " ( " + DBColumn.PAGEVIEW_KEY
					+ " INTEGER PRiMARY KEY AUTOINCREMENT,   "
					+ DBColumn.PAGEVIEW_DATE + " VARCHAR[10], "
					+ DBColumn.PAGEVIEW_COUNT + " INTEGER " + " );";
		}
	}

	public DataBaseTableConnect(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs when the database file does not exist yet, and is also called by resetDb after it drops
	 * every table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(DataBases.CreateDB._CREATE_HISTORY);
		db.execSQL(DataBases.CreateDB._CREATE_ADD_INFO);
		db.execSQL(DataBases.CreateDB._CREATE_BOOKMARK);
		db.execSQL(DataBases.CreateDB._CREATE_NOTICE);
		db.execSQL(DataBases.CreateDB._CREATE_SETTING);
		db.execSQL(DataBases.CreateDB._CREATE_ACCOUNT);
		db.execSQL(DataBases.CreateDB._CREATE_PAGEVIEW);

		// SETTING TABLE 기본값 입력
		ContentValues initialSettingCv = new ContentValues();
		initialSettingCv.put(DBColumn.SETTING_KEY, DBColumn.EXTRA_KEY_CELLULAR);
		initialSettingCv.put(DBColumn.SETTING_VALUE, DBColumn.EXTRA_VALUE_USE);
		db.insert(DBColumn._SETTING_TABLENAME, null, initialSettingCv);

		// Clearing lets the same ContentValues object be reused, so the push row does not carry
		// over stale entries from the cellular row.
		initialSettingCv.clear();

		initialSettingCv.put(DBColumn.SETTING_KEY, DBColumn.EXTRA_KEY_PUSH);
		initialSettingCv.put(DBColumn.SETTING_VALUE, DBColumn.EXTRA_VALUE_USE);
		db.insert(DBColumn._SETTING_TABLENAME, null, initialSettingCv);

		initialSettingCv.clear();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("TVUTDB", "Update database oldVer=[" + oldVersion + "], newVer=["
				+ newVersion + "]");

		/**
		 * 버전 3은 pageview 데이터 변환 후 버전 4의 갱신까지 이어서 수행한다.
		 * 그 외 버전은 테이블을 모두 삭제하고 다시 생성한다.
		 */

		switch (oldVersion) {
		// There is no break after case 3 on purpose. A version 3 database has its page view data
		// converted and then also gets the push setting check from case 4. A version 4 database
		// gets only that check. Versions 1 or 2 fall to the default and are wiped.
		case 3:
			updateDBFromVer3(db);
		case 4:
			updateDBFromVer4(db);
			break;
		default:
			resetDb(db);
		}
	}

	/**
	 * Drops all seven tables. onCreate then recreates them and inserts the default settings rows
	 * again.
	 */
	private void resetDb(SQLiteDatabase db) {

		db.execSQL("DROP TABLE IF EXISTS " + DBColumn._HISTORY_TABLENAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBColumn._ADD_INFO_TABLENAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBColumn._BOOKMARK_TABLENAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBColumn._NOTICE_TABLENAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBColumn._SETTING_TABLENAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBColumn._ACCOUNT_TABLENAME);
		db.execSQL("DROP TABLE IF EXISTS " + DBColumn._PAGEVIEW_TABLENAME);

		onCreate(db);
	}

	/**
	 * 버전 3 DB 갱신: PAGEVIEW의 year, month, day 컬럼을 date 컬럼으로 변환
	 * 
	 * @param db
	 */
	private void updateDBFromVer3(SQLiteDatabase db) {

		// PAGEVIEW Table 기존 데이터 변경.
		// 1. year, month, day 데이터 가공하여 새로운 table column : date에 입력
		// 2. year, month, day table column 삭제

		// PAGEVIEW에 새로운 테이블 column 추가.
		db.execSQL("ALTER TABLE " + DBColumn._PAGEVIEW_TABLENAME
				+ " ADD COLUMN " + DBColumn.PAGEVIEW_DATE + " CHAR[10]");

		// 기존 PAGEVIEW 데이터를 Cursor 형태로 가져옴.
		Cursor c = db.rawQuery("SELECT * FROM " + DBColumn._PAGEVIEW_TABLENAME
				+ ";", null);

		// The loop below is counted by getCount rather than by the cursor's moveToNext result. An
		// empty table gives a count of 0, so the loop is skipped and the table is still rebuilt,
		// empty.
		int index = 0;
		c.moveToFirst();
		int cnt = c.getCount();

		ArrayList<TVUTPageViewData> preVerPvdataList = new ArrayList<TVUTPageViewData>();

		for (index = 0; index < cnt; index++) {

			int year = c
					.getInt(c.getColumnIndex(DBColumn.PAGEVIEW_YEAR));
			int month = c.getInt(c.getColumnIndex(DBColumn.PAGEVIEW_MONTH));
			int day = c.getInt(c.getColumnIndex(DBColumn.PAGEVIEW_DAY));
			int pvCount = c.getInt(c.getColumnIndex(DBColumn.PAGEVIEW_COUNT));

			/**
			 * 년, 월, 일을 yyyyMMdd 형태의 문자열로 가공한다. 월, 일이 한 자리인 경우
			 * 앞에 '0'을 붙인다.
			 */

			String strTmp = "" + year;
			// Example: year 2015, month 3, day 7 gives "2015", then "201503", then "20150307".
			// Years are not padded.
			strTmp += (month < 10) ? ("0" + month) : ("" + month);
			strTmp += (day < 10) ? ("0" + day) : ("" + day);

			// Rows are held in memory because the table is dropped before they are written back.
			TVUTPageViewData tmpPvData = new TVUTPageViewData(pvCount, strTmp);
			// 현재 DB 데이터를 임시 pageViewClass에 담는다.
			preVerPvdataList.add(tmpPvData);

			c.moveToNext();
		}
		// The cursor is closed before the table it reads from is dropped.
		c.close();

		// PAGEVIEW Table을 삭제하고 새로운 데이터 형식에 맞게 Table을 생성한다.(date)
		db.execSQL("DROP TABLE IF EXISTS " + DBColumn._PAGEVIEW_TABLENAME);
		// Recreating the table discards the date column added by the ALTER above. Reinserted rows
		// receive new autoincrement keys, because the old pv_key values are not copied.
		db.execSQL(DataBases.CreateDB._CREATE_PAGEVIEW);

		// 임시 pageViewClass에 담아둔 데이터을 새로운 테이블에 다시 입력한다.
		for (index = 0; index < preVerPvdataList.size(); index++) {

			ContentValues pageViewCv = new ContentValues();

			pageViewCv.put(DBColumn.PAGEVIEW_DATE, preVerPvdataList
					.get(index).getDate());
			pageViewCv.put(DBColumn.PAGEVIEW_COUNT, preVerPvdataList
					.get(index).getCount());

			db.insert(DBColumn._PAGEVIEW_TABLENAME, null, pageViewCv);
		}

	}

	private void updateDBFromVer4(SQLiteDatabase db){
		/**
		 * Ver4에서 Ver5로 업데이트 되는 경우 setting 테이블의 push key 확인 후 없을 경우 기본값 입력
		 */
		Log.d("DataBaseTableConnect", "[updatePushKey]");
		// Looks for an existing push row in the settings table.
		Cursor c = db.rawQuery("select setting_value from SETTING where setting_key='push';", null);
		
		int cnt;
		c.moveToFirst();
		cnt = c.getCount();
		
		Log.d("DataBaseTableConnect", "[updatePushKey] cnt: " + cnt);
		
		// The push row is inserted only when none exists, so running this step more than once
		// never adds a second push row.
		if(cnt <= 0){
			// SETTING TABLE 기본값 입력
			ContentValues initialSettingCv = new ContentValues();
			initialSettingCv.put(DBColumn.SETTING_KEY, DBColumn.EXTRA_KEY_PUSH);
			initialSettingCv.put(DBColumn.SETTING_VALUE, DBColumn.EXTRA_VALUE_USE);
			db.insert(DBColumn._SETTING_TABLENAME, null, initialSettingCv);
			
			initialSettingCv.clear();
		}
		c.close();
		
	}
		
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
