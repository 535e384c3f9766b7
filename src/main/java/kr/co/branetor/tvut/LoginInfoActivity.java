/*
 * Hosts LoginInfoFragment in activity_fragment_frame under the login-info title. On every resume,
 * a positive snsType extra on the intent is forwarded to the fragment as a Facebook login, or as a
 * Twitter login carrying the oauth token and verifier. Those extras are then removed so a later
 * resume does not repeat the login. Back pops the fragment back stack or finishes, while the home
 * and recog buttons start their activities and finish this one.
 */
package kr.co.branetor.tvut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.talsara.sns.LoginDBManager;

import kr.co.branetor.tvut.fragment.LoginInfoFragment;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTState;

public class LoginInfoActivity extends BasicHomeActivity implements LoginInfoFragment.OnLoginInfoUserUpdateListener {

	public static final String TAG = "TVUTLoginInfo";
	public static final String EXTRA_KEY_LOGININFO = "loginInfo";
	
	/**
	 * Static, so it is shared by every instance and overwritten in each onCreate.
	 */
	private static Fragment containFragment = null;
	private Context ctx = null;
	
	public LoginInfoActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		ctx = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		containFragment = new LoginInfoFragment();
		setTitleText(R.string.menu_profile_btn_loginfo);
		getSupportFragmentManager().beginTransaction().replace(R.id.activity_fragment_frame, containFragment).commit();
	}
	
	@Override
	protected void clickBackBtn() {
		
		if(getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else
			finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		String oauth_token = intent.getStringExtra("oauth_token");
		String oauth_verifier = intent.getStringExtra("oauth_verifier");
		// A default of 0 means no pending SNS login and skips the block below.
		int snsTypeVal = intent.getIntExtra("snsType", 0);
		
		if(snsTypeVal > 0) {
			LoginInfoFragment fragment = null;
			try {
				// The cast fails if the frame holds another fragment type; the error is logged,
				// fragment stays null and no login runs.
				fragment = (LoginInfoFragment)getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
			} catch(Exception e) {Log.e(TAG, e.getMessage());}

			if(fragment != null) {
				// 2: Facebook, 3: Twitter
				if(snsTypeVal == LoginDBManager.DEF_SNS_FACEBOOK)
					fragment.loginFacebook();
				else if(snsTypeVal == LoginDBManager.DEF_SNS_TWITTER)
					fragment.loginTwitter(oauth_token, oauth_verifier);
			}

			// Removed from the activity's own intent so the next onResume finds snsType 0.
			intent.removeExtra("snsType");
			intent.removeExtra("oauth_token");
			intent.removeExtra("oauth_verifier");
		}
	}
	
	@Override
	protected void clickHomeBtn() {
		// The fragment tag is set before HomeActivity starts, and CLEAR_TOP with SINGLE_TOP reuses
		// an existing HomeActivity.
		TVUTState.setFragmentTAG("fragmentHome");
		Intent intent_Home = new Intent(ctx, HomeActivity.class);
		intent_Home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent_Home);
		finish();
	}
	
	@Override
	protected void clickRecogBtn() {
		Intent  intent = new Intent(ctx, RecogActivity.class);
		// NO_HISTORY keeps RecogActivity off the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();		
	}

	@Override
	public void OnLoginInfoUserUpdate() {
		
	}
}
