package kr.co.branetor.tvut;

import android.content.Intent;
import android.os.Bundle;

import kr.co.branetor.tvut.fragment.RecogFragment;

/**
 * 인식 Activity. 인식 화면 (RecogFragment) 을 올린다.
 */
public class RecogActivity extends BasicHomeActivity {

	private RecogFragment recogFragment = null;

	public RecogActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 선택된 Top 메뉴 버튼 이미지 지정.
		setSelectedTopBtnImg(R.id.top_btn_recog);

		Intent intent = getIntent();
		recogFragment = RecogFragment.newInstance(intent.getStringExtra("answer"), intent.getStringExtra("trueAnswer"),
				intent.getStringExtra("eventId"), intent.getStringExtra("requestUrl"));
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_frame, recogFragment).commit();
	}

	/** 마이크 권한 요청 (requestCode 1) 은 Activity 로 돌아오므로 Fragment 에 넘긴다. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every requestCode is passed on unfiltered, so the fragment has to pick out its own.
		// recogFragment is set in onCreate.
		recogFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
