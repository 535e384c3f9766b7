package kr.co.branetor.tvut.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 런타임 권한 확인 및 요청.
 * 요청 결과는 Activity.onRequestPermissionsResult 에 Permission 의 requestCode 로 돌아온다.
 */
public class PermissionChecker {

	/**
	 * The requestCode is what comes back in onRequestPermissionsResult. Code that handles the
	 * result must match on these values.
	 */
	public enum Permission {
		WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1),
		CALL_PHONE(Manifest.permission.CALL_PHONE, 2),
		READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, 3),
		RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, 1);

		private final String name;
		private final int requestCode;

		Permission(String name, int requestCode) {
			this.name = name;
			this.requestCode = requestCode;
		}
	}

	/**
	 * @return 권한이 이미 있으면 true. 없으면 request 일 때 요청하고 false.
	 */
	public static boolean checkPermission(Activity activity, Permission permission, boolean request) {
		// Before API 23 (M), permissions are granted at install time. This check also keeps the
		// M-only calls below from running on older devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(permission.name) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		// The request is asynchronous. This call returns false even when it asks, and the user's
		// answer arrives later through the Activity callback.
		if (request) {
			activity.requestPermissions(new String[] { permission.name }, permission.requestCode);
		}
		return false;
	}
}
