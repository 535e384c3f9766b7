/*
 * Shows the terms of use and the privacy policy from bundled HTML pages chosen by locale, and lets
 * the user continue only once both checkboxes are ticked. Continuing stores an AccessTermSkip flag
 * of true in the "KBSTVUTINTRO" preferences and moves on to LoginActivity, while back returns to
 * IntroActivity.
 */
package kr.co.branetor.tvut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import kr.co.branetor.tvut.util.SupportUtil;

public class AccessTermsActivity extends Activity {
	private Context ctx = null;
	
	private CheckBox checkboxAccessTerm = null;
	private CheckBox checkboxUserInfo = null;
	private Button btnNext = null;
	
	private WebView wvAccessterm;
	private WebView wvUserData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessterm);

		ctx = this;
		
		checkboxAccessTerm = (CheckBox) findViewById(R.id.accessterm_check_accessterm);
		checkboxUserInfo = (CheckBox) findViewById(R.id.accessterm_check_userinfo);
		
		// Both checkboxes share one listener, which rechecks the state of both boxes on every
		// click.
		checkboxAccessTerm.setOnClickListener(checkListner);
		checkboxUserInfo.setOnClickListener(checkListner);
		
		btnNext = (Button) findViewById(R.id.accessterm_btn_next);
		btnNext.setOnClickListener(nextBtnListner);
		// Must come after setOnClickListener, because attaching a click listener makes a view
		// clickable again; the button stays inert until both boxes are checked.
		btnNext.setClickable(false);
		
		wvAccessterm = (WebView) findViewById(R.id.accessterm_webview_accessterm);
		wvUserData = (WebView) findViewById(R.id.accessterm_webview_user_data);

		// 언어에 따라 이용약관 및 개인정보 처리방침 페이지를 변경한다
		if(SupportUtil.getLocaleCode(ctx).equals("ko")){
			wvAccessterm.loadUrl("file:///android_asset/Terms_of_Use.html");
			wvUserData.loadUrl("file:///android_asset/Privacy_Policy.html");

		}
		else{
			wvAccessterm.loadUrl("file:///android_asset/Terms_of_Use_en.html");
			wvUserData.loadUrl("file:///android_asset/Privacy_Policy_en.html");
		}
	}
	
	private View.OnClickListener checkListner = new View.OnClickListener() {
		public void onClick(View v) {
			// Both boxes must be checked; unchecking either one makes the button unclickable
			// again.
			if(checkboxAccessTerm.isChecked() && checkboxUserInfo.isChecked())
				btnNext.setClickable(true);
			else
				btnNext.setClickable(false);
		}
	};
	
	private View.OnClickListener nextBtnListner = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.accessterm_btn_next) {
				// The flag is written before leaving, so the stored state is in place when
				// LoginActivity starts.
				setAccessTermSkip(true);
				Intent intent = new Intent(ctx, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// CLEAR_TOP with SINGLE_TOP reuses an IntroActivity already in the task and removes the
		// activities above it; the FinishSelf extra is passed along for it to read.
		Intent intent = new Intent(AccessTermsActivity.this, IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("FinishSelf", true);
		startActivity(intent);
		finish();
	}

	private boolean setAccessTermSkip(boolean yesNo) {
		SharedPreferences pref = ctx.getSharedPreferences("KBSTVUTINTRO", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putBoolean("AccessTermSkip", yesNo);
		// commit writes synchronously and returns whether the write succeeded; the caller does not
		// use the result.
		return prefEdit.commit();
	}
}
