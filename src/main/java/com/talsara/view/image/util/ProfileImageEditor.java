package com.talsara.view.image.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.branetor.tvut.ImageCropActivity;

/**
 * 프로필/댓글 이미지 촬영, 자르기 도우미.
 */
public class ProfileImageEditor {
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int REQUEST_CROP_IMAGE = 4;

	private static final String TEMP_PHOTO_FILE = "temp_photo.jpg";

	/**
	 * 자르기 결과를 담는 임시 파일. 호출할 때마다 같은 파일을 돌려준다.
	 * (BasicHomeActivity가 올리는 파일과 ImageCropActivity가 저장하는 파일이 같아야 한다.)
	 */
	public static File generateTempPhotoFile(Context context) {
		// The file name is fixed, so each call returns the same file and a new crop overwrites the
		// last one.
		return new File(context.getCacheDir(), TEMP_PHOTO_FILE);
	}

	/**
	 * 이미지 자르기 화면(ImageCropActivity)을 띄운다. 결과는 requestCode 4로 돌아온다.
	 */
	public static void getCropImage(Activity activity, Uri src, Uri dst) {
		Intent intent = new Intent(activity, ImageCropActivity.class);
		intent.setData(src);
		activity.startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	/**
	 * 카메라 촬영 결과를 저장할 파일의 Uri.
	 */
	public static Uri getOutputMediaFileUri(int type) {
		// Only MEDIA_TYPE_IMAGE gives a Uri. Any other type returns null, as does a folder that
		// cannot be created.
		if (type != MEDIA_TYPE_IMAGE) {
			return null;
		}

		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TVUT");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}

		// The timestamp has one-second resolution, so two shots in the same second get the same
		// file name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return Uri.fromFile(new File(dir, "IMG_" + timeStamp + ".jpg"));
	}
}
