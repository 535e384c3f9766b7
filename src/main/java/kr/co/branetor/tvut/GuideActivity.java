/*
 * Shows the guide screen, which its start button ends. The notFirst extra, read once in onCreate,
 * chooses between two flows. On a first run, ending the guide opens AccessTermsActivity and back
 * sends IntroActivity a finish request. When notFirst is true, both simply close this screen.
 */
package kr.co.branetor.tvut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 이용 안내 화면.
 * 처음 실행이면 안내를 마친 뒤 약관 동의(AccessTermsActivity)로 가고, 설정에서 연 경우(notFirst)는 닫는다.
 */
public class GuideActivity extends Activity {
	public static final String EXTRA_KEY_NOT_FIRST = "notFirst";

	private boolean notFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		notFirst = getIntent().getBooleanExtra(EXTRA_KEY_NOT_FIRST, false);

		setContentView(R.layout.activity_guide);

		findViewById(R.id.guide_btn_start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endGuide();
			}
		});
	}

	private void endGuide() {
		if (!notFirst) {
			Intent intent = new Intent(GuideActivity.this, AccessTermsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		}
		// Called in both flows, so the guide never stays in the back stack behind the next screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		if (notFirst) {
			finish();
			return;
		}

		// 처음 실행 중이면 앱을 끝낸다.
		Intent intent = new Intent(GuideActivity.this, IntroActivity.class);
		// CLEAR_TOP together with SINGLE_TOP delivers the finish extra to an IntroActivity already
		// in the task, removing the activities above it, instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(IntroActivity.EXTRA_KEY_FINISH, true);
		startActivity(intent);
		finish();
	}
}
