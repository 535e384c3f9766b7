/*
 * Stores and reads string settings in one store named by PREF_NAME, through the inherited
 * storeData and loadData.
 */
package kr.co.branetor.tvut.util;

import android.content.Context;

import com.talsara.sns.SNSUtil;

/**
 * 앱 설정 값 저장소 (SNSUtil 의 SharedPreferences 저장을 사용)
 */
public class MyPreference extends SNSUtil {
	private static final String PREF_NAME = "MyPreference";

	public MyPreference(Context ctx) {
		super(ctx, PREF_NAME);
	}

	public void put(String key, String value) {
		storeData(key, value);
	}

	public String getValue(String key, String def) {
		String value = loadData(key);
		// An empty stored string counts as unset, so the caller's default comes back, and a stored
		// "" is never returned as itself.
		return value.length() == 0 ? def : value;
	}
}
