package com.talsara.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

/**
 * 패키지 설치 여부 확인 및 마켓으로 이동하는 기능을 제공함
 * 
 */
public class ApplicationUtil {

	/**
	 * 어플리케이션 설치 여부 확인
	 * 
	 * @param c
	 * @param strAppPackageName 설치 여부 대상 어플리케이션 패키지 이름
	 * @return 설치 여부
	 */
	public static boolean isAppInstalled(Context c, String strAppPackageName) {

		// Throws NullPointerException for a null package name as soon as any installed application
		// is compared.
		PackageManager pm = c.getPackageManager();
		// Scans the whole installed list on every call, so the cost grows with the number of
		// installed packages.
		List<ApplicationInfo> applications = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo info : applications) {

			if (strAppPackageName.equals(info.packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 어플리케이션 실행
	 * 
	 * @param c
	 * @param strAppPackageName 실행 또는 마켓검색 대상 어플리케이션 패키지 이름
	 * @param strIntentUri 설치되어 있을 경우 실행할 대상 어플리케이션 실행 정보
	 * @return 실행 여부
	 */
	public static boolean startApplication(Context c, String strAppPackageName, String strIntentUri) {

		try {
			// Any exception below, including one from goMarket, ends in the outer catch and
			// returns false.
			if (isAppInstalled(c, strAppPackageName)) {

				// First tries the caller's intent URI. Any failure, whether in parsing or in
				// starting, falls through to the package's launcher intent.
				try {
					/**
					 * 어플리케이션을 실행하는 인텐트를 실행한다.
					 */
					c.startActivity(Intent.parseUri(strIntentUri, Intent.URI_INTENT_SCHEME));
					return true;
				} catch (Exception e) {}
				
				/**
				 * 실행 인텐트가 실패하면 패키지의 런처 인텐트로 실행한다.
				 */
				PackageManager manager = c.getPackageManager();
				List<ApplicationInfo> applications = manager.getInstalledApplications(PackageManager.GET_META_DATA);

				for (ApplicationInfo info : applications) {

					if (strAppPackageName.equals(info.packageName)) {

						Intent starter = new Intent(manager.getLaunchIntentForPackage(info.packageName));
						c.startActivity(starter);
						break;
					}
				}
								

				// Returns true even when no package in the second scan matched and nothing was
				// started.
				return true;
			} else {
				// A true result here means the store page was opened, not the application.
				goMarket(c, strAppPackageName, Intent.FLAG_ACTIVITY_NO_ANIMATION);

				return true;
			}
		} catch (Exception e) {

		}

		return false;

	}

	/**
	 * 마켓으로 이동
	 * 
	 * @param c
	 * @param strAppPackageName 마켓 검색 정보 (패키지 이름)
	 */
	public static void goMarket(Context c, String strAppPackageName) {
		// -1 is the marker for "add no extra flags".
		goMarket(c, strAppPackageName, -1);
	}
	
	/**
	 * 마켓으로 이동
	 * 
	 * @param c
	 * @param strAppPackageName 마켓 검색 정보 (패키지 이름)
	 * @param flag 실행 정책 플래그
	 */
	public static void goMarket(Context c, String strAppPackageName, int flag) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + strAppPackageName));
		if (flag != -1) {
			intent.addFlags(flag);
		}
		c.startActivity(intent);
	}

	/**
	 * 실행 대상 어플리케이션이 설치되었는지 확인 후 설치되어 있지 않을 경우 마켓으로 이동
	 * 
	 * @param c
	 * @param strAppPackageName 확인 대상 패키지 이름
	 * @return 마켓 이동 여부
	 */
	public static boolean checkAppAndGoMarket(Context c, String strAppPackageName) {
		// A null name returns false without opening the store. True only when the store page was
		// opened.
		if ( (strAppPackageName != null) ? !isAppInstalled(c, strAppPackageName) : true) {
			if (strAppPackageName != null) {
				goMarket(c, strAppPackageName, Intent.FLAG_ACTIVITY_NO_ANIMATION);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
