/*
 * Bridges the SSO login web page to the app by exposing these methods to page JavaScript through
 * @JavascriptInterface. A successful login arrives as JSON in ssoLogonok. That method persists the
 * login for later automatic login, records it in LoginDBManager and opens LoginInfoActivity. A
 * failure arrives in ssoCallback and is shown in a dialog.
 */
package kr.co.branetor.sso.tvut;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.talsara.sns.LoginDBManager;

import kr.co.branetor.sso.data.KbsCallback;
import kr.co.branetor.sso.data.KbsLogon;
import kr.co.branetor.tvut.LoginInfoActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.util.Log;

@SuppressWarnings("unused")
public class KbsSSOScriptInterface {
	
	private static final String TAG = KbsSSOScriptInterface.class.getSimpleName();
	private Context ctx;
	private KbsSsoManager kbsSsoManager;
	private LoginDBManager loginDBManager;
	/**
	 * Only the latest alert is kept, so the next callback can dismiss it before showing a new one.
	 */
	private Dialog dialog;
	
	public KbsSSOScriptInterface(Context ctx, KbsSsoManager kbsSsoManager, LoginDBManager loginDBManager){
		this.ctx = ctx;
		this.kbsSsoManager = kbsSsoManager;
		this.loginDBManager = loginDBManager;
	}
	
	/**
	 * [sso로그인 완료]
	 */
	@JavascriptInterface
    public void ssoLogonok(String jsonStr) {
		Log.i(TAG, "[ssoLogonok] jsonStr received");
		
		KbsLogon kbsLogon = kbsSsoManager.parseKbsLogon(jsonStr); // jsonstring을 KBSLogon object체크
		Log.i(TAG, "[ssoLogonok] user_id : " + kbsLogon.getUser_id());

		kbsSsoManager.storeKbsLogon(kbsLogon); // 자동로그인을 위한 KbsLogon 정보 저장
		loginDBManager.login(1, kbsLogon.getUser_id(), kbsLogon.getName(), "", 0);

		Log.d(TAG, "[ssoLogonok] user_id : " + kbsLogon.getUser_id());
		
		Intent intent = new Intent(ctx, LoginInfoActivity.class);
		// NO_HISTORY keeps LoginInfoActivity off the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		ctx.startActivity(intent);
		
	}
	
	/** 
    * [sso로그인 실패]
    */
	@JavascriptInterface
    public void ssoCallback(String jsonStr) {
		KbsCallback kbsCallback = kbsSsoManager.parseKbsCallback(jsonStr);
		// If the callback JSON fails to parse or has no value, a fixed unknown-callback message is
		// shown instead of the server text.
		if(kbsCallback != null && kbsCallback.getValue() != null){
			Log.i(TAG, "[ssoCallback] kbsCallback : " + kbsCallback.toString());
			
			if(dialog != null)
				dialog.dismiss();
			
			dialog = AlertDialogManager.dismissDialog(ctx, ctx.getString(R.string.sns_kbs_login_title), kbsCallback.getValue()); // callback_error
			dialog.show();
		}else{
			Log.i(TAG, "[ssoCallback] kbsCallback is null.");
			
			if(dialog != null)
				dialog.dismiss();
			
			dialog = AlertDialogManager.dismissDialog(ctx, R.string.sns_kbs_login_title, R.string.sns_kbs_login_unkown_callback); // callback_error
			dialog.show();
		}
    }

	/**
     * [외부 브라우저 실행]
     */
	@JavascriptInterface
    public void ssoBrowser(String url) {
		// ACTION_VIEW with the URL as data lets the system pick an app that handles it, such as a
		// browser.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		ctx.startActivity(intent);
    }
}
