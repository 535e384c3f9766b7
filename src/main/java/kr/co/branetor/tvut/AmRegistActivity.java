/*
 * Hosts the sign-up web page in an AmRegistFragment, whose URL carries userType=ko for Korean
 * locales and userType=for otherwise. It shows a toast warning when the device is on a cellular
 * network, and back navigation returns to IntroActivity rather than to the previous screen.
 */
package kr.co.branetor.tvut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kr.co.branetor.tvut.fragment.AmRegistFragment;
import kr.co.branetor.tvut.util.SupportUtil;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * 가입 웹 페이지를 보여주는 Activity
 *
 */
public class AmRegistActivity extends FragmentActivity implements AmRegistFragment.OnCallJavaScriptListener {
	public final static String TAG = "AmRegistActivity";
	/**
	 * Static, so the fragment reference outlives this activity instance; it is replaced on every
	 * onCreate.
	 */
	private static Fragment containFragment;
	private Context ctx = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = this;
		setContentView(R.layout.activity_amplaza_regist);

		// ADJUST_RESIZE shrinks the layout when the keyboard opens so the web form stays visible;
		// STATE_HIDDEN keeps the keyboard closed when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// 언어에 따라 가입 페이지 URL을 변경한다.
		if(SupportUtil.getLocaleCode(ctx).equals("ko")){
			containFragment = AmRegistFragment.newInstance("https://app.example/ws/amplaza/join.do?userType=ko", null);
		}
		else{
			containFragment = AmRegistFragment.newInstance("https://app.example/ws/amplaza/join.do?userType=for", null);
		}
		// replace rather than add, so a recreated activity ends up with a single fragment in the
		// frame.
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_frame, containFragment).commit();
		
		if(TVUTState.getCelluarNetworkState(ctx)) {
			Toast.makeText(ctx, ctx.getResources().getString(R.string.network_check_text), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCallJavaScriptListener(String answer, String trueAnswer, String eventId, String requestUrl) {}

	@Override
	public void onBackPressed() {
		// CLEAR_TOP and SINGLE_TOP reuse the existing IntroActivity, and FinishSelf is set to
		// true.
		Intent intent = new Intent(AmRegistActivity.this, IntroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("FinishSelf", true);
		startActivity(intent);
		finish();
	}
}
