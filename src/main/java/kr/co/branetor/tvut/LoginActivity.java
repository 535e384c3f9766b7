/*
 * Shows the login screen with KBS, Facebook, Twitter and Kakao options plus a skip button, and
 * sends the user on to HomeActivity or AmRegistActivity depending on a server user-info check. A
 * Kakao session callback is registered in onCreate, before the implicit session open, and removed
 * in onDestroy. Each onResume either forwards to HomeActivity, continues an already opened Kakao
 * session when auto-login is set, or logs the Kakao user out. The skip path clears local login
 * state and makes an app login with null credentials plus the FCM id, then runs the same user-info
 * check. A failure in either request shows a server dialog whose button returns to IntroActivity.
 */
package kr.co.branetor.tvut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.talsara.sns.LoginDBManager;
import com.talsara.sns.facebook.FacebookActivity;
import com.talsara.sns.kakaotalk.KakaoTalkSignupActivity;
import com.talsara.sns.kbs.KbsActivity;
import com.talsara.sns.twitter.TwitterActivity;

import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.fcm.FcmRegister;
import kr.co.branetor.tvut.item.LogInResult;
import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.network.helper.AppLoginHelper;
import kr.co.branetor.tvut.network.helper.UserInfoCheckHelper;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTState;

public class LoginActivity extends Activity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Both fields hold this activity so the anonymous listeners below can pass it as a Context or
     * an Activity.
     */
    private Context ctx = null;
    private Activity activity = null;
    private Button btnKBS = null;
    private Button btnTwitter = null;
    private Button btnFacebook = null;
    private LoginButton btnKakao;

    private ProgressDialog progressDialog;

    /**
     * The same instance is added in onCreate and removed in onDestroy, so it must stay final and
     * never be replaced.
     */
    private final MySessionStatusCallback kakaoSessionCallback = new MySessionStatusCallback();
    private FcmRegister fcmRegister;

    private Button btnSkip = null;
    private LoginDBManager loginDBManager;

    /**
     * Read once from the "HomeActivity" intent extra and cleared after the first redirect in
     * onResume.
     */
    private boolean homeFlag = false;

    /**
     * Reset to false on every onResume and set by onSessionOpened, so repeated session-open
     * callbacks within one resume run onKakaoSessionOpened only once.
     */
    private boolean processGoNextStep = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ctx = this;
        activity = this;

        btnKBS = (Button)findViewById(R.id.login_btn_kbs);
        btnFacebook = (Button)findViewById(R.id.login_btn_facebook);
        btnTwitter = (Button)findViewById(R.id.login_btn_twitter);

        btnKBS.setOnClickListener(loginListner);
        btnFacebook.setOnClickListener(loginListner);
        btnTwitter.setOnClickListener(loginListner);

        btnKBS.setText( Html.fromHtml( "<font color=#4c4c4c>KBS ID로 로그인하기</font>"));
        btnFacebook.setText( Html.fromHtml( "<font color=#ffffff>Facebook</font> <font color=#b3c5ea>ID로 로그인하기</font>"));
        btnTwitter.setText( Html.fromHtml( "<font color=#ffffff>Twitter</font> <font color=#baecff>ID로 로그인하기</font>"));

        btnKBS.setOnTouchListener( loginBtnTextEventListner );
        btnFacebook.setOnTouchListener( loginBtnTextEventListner );
        btnTwitter.setOnTouchListener( loginBtnTextEventListner );

        btnSkip = (Button)findViewById(R.id.login_btn_skip);
        btnSkip.setOnClickListener(loginListner);

        btnKakao = (LoginButton)findViewById(R.id.login_btn_kakao);

        loginDBManager = new LoginDBManager(ctx);

        // The callback is added before checkAndImplicitOpen so that the result of the implicit
        // open reaches it.
        Session.getCurrentSession().addCallback(kakaoSessionCallback);
        // 카카오톡 로그인 시도 - 세션을 열어보고 , token 이 유효하지 않다면 세션은 CLOSED 상태가 된다
        Session.getCurrentSession().checkAndImplicitOpen();
        // Kept only to supply the FCM registration id for the skip login request.
        fcmRegister = new FcmRegister(LoginActivity.this, null);


        homeFlag = getIntent().getBooleanExtra("HomeActivity", false);


    }
    @Override
    protected void onResume() {
        super.onResume();

        // Lets the next session-open callback proceed again after the activity returns to the
        // foreground.
        processGoNextStep = false;


        if(homeFlag) {    // HomeActivity 에서 넘어온경우
            // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward; this activity is
            // not finished here.
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            // Cleared so a later resume follows the normal login checks instead of redirecting
            // again.
            homeFlag = false;

        } else {

            // Neither if uses braces, so the else below pairs with the auto-login check, and both
            // branches run only when the session is not openable.
            if (!Session.getCurrentSession().isOpenable())
                if (LoginDBManager.checkAutoLogIn(ctx)) {
                    // This call bypasses the processGoNextStep guard used by the session callback.
                    if (Session.getCurrentSession().isOpened())
                        onKakaoSessionOpened();

                } else {
                    // logout user
                    loginDBManager.logout(LoginDBManager.DEF_SNS_KAKAO);
                    TVUTState.deleteSessionId(ctx);

                    // The completion callback only logs and has no effect on the screen.
                    UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                        @Override
                        public void onCompleteLogout() {
                            Logger.d("[LoginActivity] requestLogout complate");
                        }
                    });
                }

        }
    }

    @Override
    public void onBackPressed() {
        // Returns to IntroActivity with the FinishSelf extra; CLEAR_TOP removes any activities
        // stacked above an existing IntroActivity, and finish() closes this one.
        Intent intent = new Intent(this, IntroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("FinishSelf", true);
        startActivity(intent);

        finish();
    }

    /**
     * With stored main user data it asks the server whether user info exists; otherwise it opens
     * the Kakao signup screen. No progress dialog is shown on this path, which is why
     * userInfoListener null-checks progressDialog.
     */
    protected void onKakaoSessionOpened() {
        if (loginDBManager.getMainUserData() != null){
            NetworkManager.getInstance(ctx).requestUserInfoCheck(userInfoListener);

        } else {    // 회원가입 유도 글 출력

            startActivity(new Intent(this, KakaoTalkSignupActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Kakao session gets the result first; when it consumes it, the superclass is skipped.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Session.getCurrentSession().removeCallback(kakaoSessionCallback);
    }

    private class MySessionStatusCallback implements ISessionCallback {

        @Override
        public void onSessionOpened() {

            // Only the first open after a resume proceeds.
            if (!processGoNextStep) {
                processGoNextStep = true;
                Log.d(TAG, "onSessionOpened");
                onKakaoSessionOpened();
            }

        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // On failure the Kakao login button is made visible, and the exception message is only
            // logged.
            btnKakao.setVisibility(View.VISIBLE);
            Log.d(TAG, "onSessionOpenFailed: " + exception.getMessage());
        }


    }

    /**
     * Swaps each label's markup as the button is touched: any action other than ACTION_UP (down,
     * move, cancel) sets the pressed colours, and ACTION_UP restores the markup set in onCreate.
     */
    private View.OnTouchListener loginBtnTextEventListner = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction()== MotionEvent.ACTION_UP) {

                switch (v.getId()){
                    case R.id.login_btn_kbs:
                        btnKBS.setText( Html.fromHtml( "<font color=#4c4c4c>KBS ID로 로그인하기</font>"));
                        break;

                    case R.id.login_btn_facebook:
                        btnFacebook.setText( Html.fromHtml( "<font color=#ffffff>Facebook</font> <font color=#b3c5ea>ID로 로그인하기</font>"));
                        break;

                    case R.id.login_btn_twitter:
                        btnTwitter.setText( Html.fromHtml( "<font color=#ffffff>Twitter</font> <font color=#baecff>ID로 로그인하기</font>"));
                        break;

                }
            } else {
                switch (v.getId()){
                    case R.id.login_btn_kbs:
                        btnKBS.setText( Html.fromHtml( "<font color=#4ca6ff>KBS</font> <font color=#808080>ID로 로그인하기</font>"));
                        break;

                    case R.id.login_btn_facebook:
                        btnFacebook.setText( Html.fromHtml( "<font color=#c4d1ea>Facebook</font> <font color=#86a1d8>ID로 로그인하기</font>"));
                        break;

                    case R.id.login_btn_twitter:
                        btnTwitter.setText( Html.fromHtml( "<font color=#d4e9f1>Twitter</font> <font color=#a2ddf4>ID로 로그인하기</font>"));
                        break;

                }

            }
            // Returning false leaves the event unconsumed, so the button's click listener still
            // fires.
            return false;
        }
    };

    private View.OnClickListener loginListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent;
            switch(v.getId()) {
                case R.id.login_btn_kbs:
                    intent = new Intent(ctx, KbsActivity.class);
                    // NO_HISTORY keeps KbsActivity off the back stack once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                    break;

                case R.id.login_btn_skip:
                    // Replaces the instance created in onCreate with a fresh one before the Kakao
                    // login is cleared.
                    loginDBManager = new LoginDBManager(ctx);
                    loginDBManager.logout(LoginDBManager.DEF_SNS_KAKAO);
                    // Auto-login is disabled and the stored session id deleted, so the request
                    // below starts without any earlier session.
                    LoginDBManager.setAutoLogin(ctx, false);
                    TVUTState.deleteSessionId(ctx);

                    // The dialog cannot be cancelled and stays up until appLoginListener dismisses
                    // it on result or error.
                    progressDialog = ProgressDialog.show(ctx, null, getString(R.string.common_dialog_loding));
                    progressDialog.setCancelable(false);
                    progressDialog.show();


                    // Both credentials are null; only the FCM registration id identifies the
                    // device.
                    NetworkManager.getInstance(ctx).requestAppLogin(null, null, fcmRegister.getRegistrationId(ctx), appLoginListener);

                    break;

                case R.id.login_btn_facebook:

                    intent = new Intent(ctx, FacebookActivity.class);
                    startActivity(intent);

                    break;

                case R.id.login_btn_twitter:
                    // Only the Twitter launch is guarded; an exception is printed and the user
                    // stays on this screen.
                    try {
                        intent = new Intent(ctx, TwitterActivity.class);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    private AppLoginHelper.AppLoginRequestListener appLoginListener = new AppLoginHelper.AppLoginRequestListener() {
        @Override
        public void onResult(LogInResult loginResult) {
            progressDialog.dismiss();

            // The id is stored only when the server returns one; otherwise none is kept, since the
            // skip path deleted it before the request.
            if(loginResult.getTvutSessionId() != null)
                TVUTState.setSessionId(ctx, loginResult.getTvutSessionId());

            LoginDBManager.setAutoLogin(ctx, false);

            // A second blocking dialog covers the user-info request; userInfoListener dismisses
            // it.
            progressDialog = ProgressDialog.show(ctx, null, getString(R.string.common_dialog_loding));
            progressDialog.setCancelable(false);
            progressDialog.show();

            NetworkManager.getInstance(ctx).requestUserInfoCheck(userInfoListener);
        }

        @Override
        public void onError(Exception exception) {
            progressDialog.dismiss();
            // Kept in a field so both error paths share one dialog reference.
            serverDialog = AlertDialogManager.serverConnectDialog(activity, serverDialogClickListener);
            serverDialog.show();
        }
    };

    private AlertDialog serverDialog = null;

    private DialogInterface.OnClickListener serverDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            // Same exit as onBackPressed: back to IntroActivity with FinishSelf, then this
            // activity closes.
            dialog.dismiss();

            Intent intent = new Intent(ctx, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("FinishSelf", true);
            startActivity(intent);

            finish();
        }
    };

    private UserInfoCheckHelper.UserInfoCheckRequestListener userInfoListener = new UserInfoCheckHelper.UserInfoCheckRequestListener() {

        @Override
        public void onResponse(boolean hasUserInfo) {

            // progressDialog may be null when the check came from onKakaoSessionOpened before any
            // skip login.
            if(progressDialog != null)
                progressDialog.dismiss();

            // true opens HomeActivity, false opens AmRegistActivity; this activity is not finished
            // in either case.
            if(hasUserInfo) {
                Intent intent_Home = new Intent(ctx, HomeActivity.class);
                intent_Home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_Home);

            } else {
                Intent intent = new Intent(ctx, AmRegistActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        }

        @Override
        public void onError(Exception exception) {
            if(progressDialog != null)
                progressDialog.dismiss();

            serverDialog = AlertDialogManager.serverConnectDialog(activity, serverDialogClickListener);
            serverDialog.show();
        }

    };
}
