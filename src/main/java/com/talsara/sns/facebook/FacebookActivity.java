package com.talsara.sns.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talsara.sns.LoginDBManager;

import kr.co.branetor.tvut.LoginInfoActivity;

/**
 * Facebook 로그인.
 *
 * The Facebook SDK is not part of this build: this stand-in signs in one Facebook account at once, stores it
 * (type 2; the main account when started from the login screen, a linked one from login info) and returns to
 * LoginInfoActivity with snsType 2, the screen that reads it.
 */
public class FacebookActivity extends Activity {
	private static final String FACEBOOK_USER_ID = "100000000000001";
	private static final String FACEBOOK_USER_NAME = "Facebook 사용자";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to false, the case where this is started from the login screen.
		boolean loginInfo = getIntent().getBooleanExtra(LoginInfoActivity.EXTRA_KEY_LOGININFO, false);

		LoginDBManager loginDBManager = new LoginDBManager(this);
		loginDBManager.login(LoginDBManager.DEF_SNS_FACEBOOK, FACEBOOK_USER_ID, FACEBOOK_USER_NAME, "", loginInfo ? 0 : 1);

		Intent intent = new Intent(this, LoginInfoActivity.class);
		// CLEAR_TOP returns to an existing LoginInfoActivity instead of stacking a new one, and
		// finish removes this screen from the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("snsType", LoginDBManager.DEF_SNS_FACEBOOK);
		startActivity(intent);
		finish();
	}
}
