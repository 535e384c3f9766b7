/*
 * Small helpers that read the device's language, screen size in pixels and display density, and
 * that log a Base64 SHA digest of each signature the app is signed with.
 */
package kr.co.branetor.tvut.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.util.Base64;
import android.view.WindowManager;

import java.security.MessageDigest;

/**
 * 화면, 언어, 키 해시 관련 도움 함수
 */
public class SupportUtil {
	private static final String TAG = "SupportUtil";

	/**
	 * 현재 언어 코드 (예: "ko")
	 */
	public static String getLocaleCode(Context ctx) {
		// Only the language part of the locale is returned, so any country part is dropped.
		return ctx.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * 앱 서명의 키 해시를 로그로 출력한다.
	 */
	public static void printKeyHash(Activity activity) {
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// A new digest is made for each signature, so each logged hash covers that
				// signature alone.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
			}
		} catch (Exception e) {
			// Any failure, such as a missing package or digest algorithm, is only logged, and the
			// caller gets no sign of it.
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * 화면 크기 (픽셀)
	 */
	public static Point getScreenSize(Context ctx) {
		Point size = new Point();
		((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		return size;
	}

	public static float dpToPx(Context ctx, float dp) {
		// For example, 10 dp at density 2.0 gives 20.0 px, and no rounding is done.
		return dp * ctx.getResources().getDisplayMetrics().density;
	}
}
