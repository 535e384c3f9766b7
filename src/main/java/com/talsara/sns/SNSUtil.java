/*
 * Reads and writes string values in Android SharedPreferences. The static helpers take the file
 * name and mode on each call, while an instance is bound to one file name and always uses
 * MODE_PRIVATE. A missing key reads back as an empty string, and each write returns the boolean
 * result of a synchronous commit.
 */
package com.talsara.sns;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SNSUtil
 * 
 */
public class SNSUtil {
	private Context ctx = null;
	private String sharedPreferenceName = null;

	public static String getSharedPreferencesValue(final Context context,
			final String sharedPreferenceName, final int mode, final String key) {
		SharedPreferences sp = context.getSharedPreferences(
				sharedPreferenceName, mode);
		return sp.getString(key, "");
	}

	public static boolean setSharedPreferencesValue(final Context context,
			final String sharedPreferenceName, final int mode, final String key,
			final String value) {
		SharedPreferences sp = context.getSharedPreferences(
				sharedPreferenceName, mode);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);

		return editor.commit();
	}

	public SNSUtil(Context ctx, String sharedPreferenceName) {
		this.ctx = ctx;
		this.sharedPreferenceName = sharedPreferenceName;
	}

	/**
	 * Fetches the preferences on every call and commits this single key right away; the return
	 * value is false if the write fails.
	 */
	public boolean storeData(final String key, final String value) {
		SharedPreferences sp = this.ctx.getSharedPreferences(
				this.sharedPreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);

		return editor.commit();
	}

	public String loadData(final String key) {
		SharedPreferences sp = this.ctx.getSharedPreferences(
				this.sharedPreferenceName, Context.MODE_PRIVATE);

		return sp.getString(key, "");
	}

}
