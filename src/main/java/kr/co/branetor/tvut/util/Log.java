/*
 * Passes each message to android.util.Log at the matching level; String.valueOf turns a null
 * message into the text "null".
 */
package kr.co.branetor.tvut.util;

/**
 * android.util.Log 래퍼. null 메시지도 받는다.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}
}
