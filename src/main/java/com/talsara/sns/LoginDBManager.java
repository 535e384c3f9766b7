/*
 * Keeps signed-in accounts and app settings in a local SQLite database. The ACCOUNT table holds
 * one entry per login, keyed by account type, and SETTING holds key/value pairs such as autoLogin
 * and sessionId. Each public method opens the database through initDBConnector, runs its queries,
 * then closes the database and helper through releaseDBConnector, so no connection is held between
 * calls. The context, helper and database handle are static and shared by all instances and static
 * methods. Each static method overwrites the stored context with its argument; instance methods
 * use whatever context was stored last.
 */
package com.talsara.sns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talsara.util.DataBaseTableConnect;

import java.util.ArrayList;

import kr.co.branetor.tvut.util.Log;

/**
 * LoginDBManager
 * 
 */
public class LoginDBManager
{
	private static final String TAG = "LoginDBManager";
	
	
	/**
	 * Values stored in the account_type column to tell the kinds of account apart.
	 */
	public static final int DEF_SNS_KBS = 1;
	public static final int DEF_SNS_FACEBOOK = 2;
	public static final int DEF_SNS_TWITTER = 3;
	public static final int DEF_SNS_KAKAO = 4;
	
	//SNS 상태 관리
	public class SNSUser{
		public static final int DEF_SNS_ID = 0;
		public static final int DEF_MAIN_ID = 1;
		private String userID = null;
		private String userName = null;
		private String proFileImagePath = null;
		private int accountType = 0;
		private int isMain = 0;
		
		public String getUserID() {
			return userID;
		}
		public void setUserID(String userID) {
			this.userID = userID;
		}
		public int getAccountType() {
			return accountType;
		}
		public void setAccountType(int accountType) {
			this.accountType = accountType;
		}
		public int getIsMain() {
			return isMain;
		}
		public void setIsMain(int isMain) {
			this.isMain = isMain;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getProFileImagePath() {
			return proFileImagePath;
		}
		public void setProFileImagePath(String proFileImagePath) {
			this.proFileImagePath = proFileImagePath;
		}
	}
	
	
	/**
	 * Static: the context passed most recently, by a constructor or a static method, is the one
	 * every later call connects with.
	 */
	private static Context mCtx = null;
	private static DataBaseTableConnect mDBHelper = null;
	private static SQLiteDatabase mDb = null;
	
	public LoginDBManager(Context ctx) {
		mCtx = ctx;
	}
	
	/**
	 * If a row of this account type exists, every such row is updated; otherwise one new row is
	 * inserted. The user fields are bound arguments, while the account type and isMain are
	 * concatenated integers. Other accounts keep their is_main value.
	 */
	public void login(int accountType, String userID, String userName, String profileImagePath, int isMain)
	{
		initDBConnector();
		
		Cursor cur = mDb.rawQuery("select * from ACCOUNT WHERE account_type='"+accountType+"';", null);
		cur.moveToFirst();
		if(cur.getCount() != 0) {
			String query = "update ACCOUNT set is_main="+isMain+", user_id=?, user_name=?, profile_img=? WHERE account_type='"+accountType+"';";
			mDb.execSQL(query, new Object[] { userID, userName, profileImagePath });
		}
		else {
			ContentValues cVal = new ContentValues();
			
			cVal.put("account_type", accountType);
			cVal.put("user_id", userID);
			cVal.put("user_name", userName);
			cVal.put("profile_img", profileImagePath);
			cVal.put("is_main", isMain);
			
			mDb.insert("ACCOUNT", null, cVal);
		}
		cur.close();
		
		releaseDBConnector();
	}
	
	/**
	 * Deletes all rows of the account type. Any SQL error is ignored, and the connection is still
	 * released.
	 */
	public void logout(int accountType) {
		initDBConnector();
		
		try
		{
			String requeryStr = "DELETE FROM ACCOUNT where account_type = '" + accountType + "';";
			mDb.execSQL(requeryStr);
		}
		catch (Exception e)
		{
		}
		
		releaseDBConnector();
	}
	
	/**
	 * Returns the first row whose is_main is 1, or null when there is none.
	 */
	public SNSUser getMainUserData()
	{
		initDBConnector();
		
		SNSUser snsUser = null;
		
		Cursor cur = mDb.rawQuery("select * from ACCOUNT WHERE is_main='"+SNSUser.DEF_MAIN_ID+"';", null);
		cur.moveToFirst();
		
		int count = cur.getCount();
		
		Log.e(TAG, "MainUser Count=["+count+"]");
		
		if(count > 0) {
			snsUser = new SNSUser();
			
			snsUser.setAccountType(cur.getInt(cur.getColumnIndex("account_type")));
			snsUser.setUserID(cur.getString(cur.getColumnIndex("user_id")));
			snsUser.setUserName(cur.getString(cur.getColumnIndex("user_name")));
			snsUser.setProFileImagePath(cur.getString(cur.getColumnIndex("profile_img")));
			snsUser.setIsMain(cur.getInt(cur.getColumnIndex("is_main")));
		}
		
		cur.close();
		releaseDBConnector();
		
		return snsUser;
	}
	/**
	 * Builds one SNSUser per row, walking the cursor forward from the first row; an empty table
	 * gives an empty list, not null.
	 */
	public ArrayList<SNSUser> getUserDataList()
	{
		initDBConnector();
		ArrayList<SNSUser> snsUserList = new ArrayList<SNSUser>();
		
		Cursor cur = mDb.rawQuery("select * from ACCOUNT;", null);
		cur.moveToFirst();

		int count = cur.getCount();
		for(int idx=0 ; idx<count ; idx++) {
			SNSUser snsUser = new SNSUser();
			
			snsUser.setAccountType(cur.getInt(cur.getColumnIndex("account_type")));
			snsUser.setUserID(cur.getString(cur.getColumnIndex("user_id")));
			snsUser.setUserName(cur.getString(cur.getColumnIndex("user_name")));
			snsUser.setProFileImagePath(cur.getString(cur.getColumnIndex("profile_img")));
			snsUser.setIsMain(cur.getInt(cur.getColumnIndex("is_main")));
			
			snsUserList.add(snsUser);
			cur.moveToNext();
		}
		
		cur.close();
		releaseDBConnector();
		
		return snsUserList;
	}

	//자동 로그인 세팅값 관리
	public static void setAutoLogin(Context ctx, boolean isAutoLogin)
	{
		//0 : 로그인 관리 하지 않음.
		//1 : 자동 로그인 동작.
		
		mCtx = ctx;
		
		// Stores 1 or 0 under the autoLogin key, updating the existing row or inserting one.
		initDBConnector();
		
		Cursor cur = mDb.rawQuery("select * from SETTING where setting_key='autoLogin';", null);
		cur.moveToFirst();

		if(cur.getCount() > 0) {
			//로그인 값이 있으면 업데이트
			String query = "UPDATE SETTING SET "+
							"setting_value='"+(isAutoLogin?1:0)+"' where "+
							"(setting_key='autoLogin') ;";
			
			mDb.execSQL(query);
		} 
		else {
			ContentValues cVal = new ContentValues();
			
			cVal.put("setting_value", (isAutoLogin?1:0));
			cVal.put("setting_key", "autoLogin");

			mDb.insert("SETTING",	null, cVal);
			cVal.clear();
		}
		
		cur.close();
		releaseDBConnector();
	}
	

	public static boolean checkAutoLogIn(Context ctx) 
	{
		mCtx = ctx;

		// Stays false unless an autoLogin row exists and its value parses to exactly 1; a
		// non-number or any other number also gives false.
		boolean isAutoLogIn = false;
		
		initDBConnector();

		Cursor cur = mDb.rawQuery("select * from SETTING where "+
						"setting_key"+"='autoLogin';", null);
		cur.moveToFirst();

		int cnt = cur.getCount();
		if(cnt > 0) {
			try {
				int n = Integer.parseInt(cur.getString(cur.getColumnIndex("setting_value")));
				isAutoLogIn = n == 1 ? true : false;
			}catch(NumberFormatException nfe) {}
		}
		
		cur.close();
		releaseDBConnector();
	
		return isAutoLogIn;
	}
	
	//MAIN 설정된 ID가 있고 SETTING DB에 자동 로그인 ROW가 없으면 자동 로그인 값을 추가한다.
	//SETTING DB에 ROW가 이미 있으면 아무것도 하지 않는다.
	public static void modifyAutoLogin(Context ctx){
		mCtx = ctx;
		
		initDBConnector();
		
		Cursor cur = mDb.rawQuery("select * from ACCOUNT WHERE is_main='"+SNSUser.DEF_MAIN_ID+"';", null);
		cur.moveToFirst();

		int count = cur.getCount();
		
		Log.e(TAG, "MainUser Count=["+count+"]");
		
		if(count > 0) {
			// Closed before the variable is reused, so only the SETTING cursor remains for the
			// shared close after the if.
			cur.close();
			cur = mDb.rawQuery("select * from SETTING where setting_key='autoLogin';", null);
			cur.moveToFirst();
			int autoLogCount = cur.getCount();
			
			Log.e(TAG, "AutoLogin Count=["+autoLogCount+"]");
			
			//mainUser가 존재하면 자동 로그인 값(1)을 SETTING에 INSERT 해준다.
			if(autoLogCount <= 0) {
				ContentValues cVal = new ContentValues();
				
				// Stored as the text "1", which checkAutoLogIn parses back to 1.
				cVal.put("setting_value", 1+"");
				cVal.put("setting_key", "autoLogin");

				mDb.insert("SETTING",	null, cVal);
				cVal.clear();
			}
		}
		
		cur.close();
		releaseDBConnector();
	}
	
	public static String getSessionId(Context ctx)
	{
		
		mCtx = ctx;
		
		initDBConnector();
		
		// Null is returned when no sessionId row exists.
		String sessionId = null;
		
		Cursor cur = mDb.rawQuery("select * from SETTING where setting_key='sessionId';", null);
		cur.moveToFirst();

		if(cur.getCount() > 0) {
			sessionId = cur.getString(cur.getColumnIndex("setting_value"));
		} 
		
		cur.close();
		releaseDBConnector();
		
		return sessionId;
	}
	
	public static void setSessionId(Context ctx, String sessionId)
	{
		mCtx = ctx;
		
		initDBConnector();
		
		Cursor cur = mDb.rawQuery("select * from SETTING where "+"setting_key"+
				"='sessionId';", null);
		cur.moveToFirst();

		if(cur.getCount() > 0) {
			//세션 ID 값이 있으면 업데이트
			String query = "UPDATE SETTING SET setting_value"+
					"=? where (setting_key='sessionId') ;";
			// The session id is a bound argument, so its text is stored exactly as given.
			mDb.execSQL(query, new Object[] { sessionId });
		} 
		else {
			ContentValues cVal = new ContentValues();
			
			cVal.put("setting_value", sessionId);
			cVal.put("setting_key", "sessionId");

			mDb.insert("SETTING",	null, cVal);
			cVal.clear();
		}
		
		cur.close();
		releaseDBConnector();
	}
	
	public static void deleteSessionId(Context ctx)
	{
		mCtx = ctx;
		
		initDBConnector();

		// After this, getSessionId returns null until setSessionId runs again.
		String requeryStr = "DELETE FROM SETTING where setting_key = 'sessionId';";

		mDb.execSQL(requeryStr);
		
		releaseDBConnector();
	}
	
	/**
	 * Creates the helper from the shared context when it is null. Because releaseDBConnector
	 * clears the helper, every call builds a new one.
	 */
	private static void initDBConnector() {
		if(mDBHelper == null) {
			mDBHelper = new DataBaseTableConnect(mCtx); 
		}
		mDb = mDBHelper.getWritableDatabase();
	}
	
	/**
	 * Must follow initDBConnector, because mDb is null until that first call. Clearing the helper
	 * makes the next init start fresh.
	 */
	private static void releaseDBConnector() {
		mDb.close();
		if(mDBHelper != null) {
			mDBHelper.close();
			mDBHelper = null;
		}
	}
}
