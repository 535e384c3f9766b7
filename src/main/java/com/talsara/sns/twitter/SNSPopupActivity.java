/*
 * Shows the text from the content extra in an untitled popup that closes when its button is
 * pressed.
 */
package com.talsara.sns.twitter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kr.co.branetor.tvut.R;

/**
 * 트윗 내용 보기 팝업 (extra "content")
 */
public class SNSPopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sns_popup);

		TextView contentView = (TextView) findViewById(R.id.sns_popup_txt_content);
		// A missing extra gives null, which the TextView shows as empty.
		contentView.setText(getIntent().getStringExtra("content"));

		Button btnClose = (Button) findViewById(R.id.sns_popup_btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
