/*
 * Fetches the signed-in Kakao user's profile as soon as it starts and shows no layout of its own.
 * On success it records a Kakao login in LoginDBManager with the user id as a string, the
 * nickname, an empty string and DEF_MAIN_ID. It then opens LoginResultActivity with snsType set to
 * Kakao and finishes. Closed sessions, unregistered users and failures are only logged before
 * finishing, so nothing is stored in those cases.
 */
package com.talsara.sns.kakaotalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.talsara.sns.LoginDBManager;

import kr.co.branetor.tvut.LoginResultActivity;
import kr.co.branetor.tvut.util.Log;

/**
 * 카카오 세션이 열린 뒤 카카오 사용자 정보를 받아 내 계정(main)으로 등록하고 로그인 결과 화면으로 간다.
 */
public class KakaoTalkSignupActivity extends Activity {
	private static final String TAG = KakaoTalkSignupActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestMe();
	}

	/**
	 * 카카오 사용자 정보 요청
	 */
	private void requestMe() {
		UserManagement.getInstance().requestMe(new MeResponseCallback() {

			@Override
			public void onSuccess(UserProfile userProfile) {
				Log.d(TAG, "[requestMe] onSuccess: " + userProfile.getId());

				LoginDBManager loginDBManager = new LoginDBManager(KakaoTalkSignupActivity.this);
				// userProfile.getId() is numeric and is stored as its decimal string.
				loginDBManager.login(LoginDBManager.DEF_SNS_KAKAO, String.valueOf(userProfile.getId()), userProfile.getNickname(), "", LoginDBManager.SNSUser.DEF_MAIN_ID);

				Intent intent = new Intent(KakaoTalkSignupActivity.this, LoginResultActivity.class);
				intent.putExtra("snsType", LoginDBManager.DEF_SNS_KAKAO);
				startActivity(intent);
				// finish removes this screen, so Back from the result screen does not return here.
				finish();
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
				Log.d(TAG, "[requestMe] onSessionClosed: " + errorResult);
				finish();
			}

			@Override
			public void onNotSignedUp() {
				Log.d(TAG, "[requestMe] onNotSignedUp");
				finish();
			}

			@Override
			public void onFailure(ErrorResult errorResult) {
				Log.d(TAG, "[requestMe] onFailure: " + errorResult);
				finish();
			}
		});
	}
}
