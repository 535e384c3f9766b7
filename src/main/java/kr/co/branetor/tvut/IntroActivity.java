/*
 * Runs the startup screen that decides where the user goes next. onCreate checks permissions and
 * connectivity, then starts push registration; fcmResultHandler receives the outcome and requests
 * app info. appInfoListener checks the version, stores page URLs and keeps the screen up for at
 * least two seconds before postAppInfoCheck. If auto-login is set, the app-login call runs and may
 * pass through SSO auto-login and a one-time code request before a user-info check picks
 * LoginActivity or AmRegistActivity. Otherwise it opens LoginActivity or GuideActivity. stopFlag,
 * fcmRegister, loginType, userId and startTime are shared by these callbacks.
 */
package kr.co.branetor.tvut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.talsara.sns.LoginDBManager;

import java.net.HttpURLConnection;

import kr.co.branetor.sso.data.KbsError;
import kr.co.branetor.sso.data.KbsLogon;
import kr.co.branetor.sso.data.KbsMeResult;
import kr.co.branetor.sso.data.KbsOneTimeCode;
import kr.co.branetor.sso.data.KbsUser;
import kr.co.branetor.sso.tvut.KbsSsoManager;
import kr.co.branetor.sso.tvut.KbsSsoNetworkManager;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.fcm.FcmRegister;
import kr.co.branetor.tvut.item.AppInfo;
import kr.co.branetor.tvut.item.LogInResult;
import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.network.helper.AppInfoCheckHelper;
import kr.co.branetor.tvut.network.helper.AppLoginHelper;
import kr.co.branetor.tvut.network.helper.UserInfoCheckHelper;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.PermissionChecker;
import kr.co.branetor.tvut.util.SupportUtil;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTState;

public class IntroActivity extends Activity {

    /**
     * Intent extra read in onNewIntent: when true, relaunching this activity closes it instead of
     * restarting the startup sequence.
     */
    public static final String EXTRA_KEY_FINISH = "FinishSelf";
    private static final String TAG = "TVUTIntro";
    private Context ctx = null;
    private Activity activity;
    private KbsSsoManager kbsSsoManager;
    /**
     * Set by checkNetworkState and read in appInfoListener.onSuccess, which shows the network
     * dialog instead of continuing when it is false.
     */
    private boolean networkConnection = false;
    private TVUTDatabaseManager dbManager;
    private LoginDBManager loginDBManager = null;
    private LoginDBManager.SNSUser user;
    /**
     * Time taken just before push registration starts; appInfoListener subtracts it from the
     * current time to work out how long to keep the screen up.
     */
    private long startTime = 0;
    /**
     * Set only in onBackPressed; the callbacks that test it return early so nothing opens a screen
     * or dialog after the user backs out.
     */
    private boolean stopFlag = false;
    /**
     * Derived from the stored account type in onCreate or onNewIntent and passed to
     * requestAppLogin; it stays null when there is no stored user or the type matches no case.
     */
    private String loginType;

    private String userId;

    /**
     * Push registration reports through message data with the keys regid and exception; a null
     * exception means success.
     */
    private Handler fcmResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (stopFlag) return;

            String regid = msg.getData().getString("regid");
            String exception = msg.getData().getString("exception");

            Log.e(TAG, "regid=[" + regid + "], exception=[" + exception + "]");

            if (exception == null) {
                NetworkManager.getInstance(ctx).requestAppInfoCheck(appInfoListener);
            } else if (exception.contains("No valid Google Play Services APK found")) {
                if (!gcmDialog.isShowing()) gcmDialog.show();
            } else {
                if (!serverDialog.isShowing()) serverDialog.show();
            }

            super.handleMessage(msg);

        }
    };

    private FcmRegister fcmRegister;

    /**
     * Second step of the auto-login path, reached from postAppInfoCheck,
     * versionWarningNoClickListener or permission request code 2.
     */
    private AppLoginHelper.AppLoginRequestListener appLoginListener = new AppLoginHelper.AppLoginRequestListener() {

        @Override
        public void onResult(LogInResult result) {

            if (stopFlag) return;

            String sessionId = result.getTvutSessionId();
            // A missing session id keeps whatever session id was stored before.
            if (sessionId != null) {
                TVUTState.setSessionId(ctx, sessionId);
            }

            KbsLogon logon = kbsSsoManager.getKbsLogon();
            // A stored SSO logon with an encstr is renewed through SSO auto-login, which later
            // leads to the user-info check. A logon without one is logged out and deactivated.
            // Without any logon, the user-info check runs directly.
            if (logon != null) {
                if (logon.getEncstr() != null) {
                    KbsSsoNetworkManager.requestAutoLogin(ctx, logon, kbsssoAutoLoginListener);

                } else {
                    loginDBManager.logout(LoginDBManager.DEF_SNS_KBS);
                    TVUTState.setActivateKbs(false);

                    startRegistUserInfoThread();
                }
            } else {
                startRegistUserInfoThread();
            }

        }

        @Override
        public void onError(Exception e) {
            if (stopFlag) return;

            serverDialog.show();
        }
    };

    /**
     * Result of SSO auto-login. Success leads to the one-time code request. Every failure except
     * the three HTTP statuses below leads to the user-info check.
     */
    private NetworkManager.DefaultStringListener kbsssoAutoLoginListener = new NetworkManager.DefaultStringListener() {
        @Override
        public void onResult(String response) {
            KbsMeResult kbsMeResult = KbsSsoManager.parseKbsMeResult(response);

            if (kbsMeResult != null) {
                if (kbsMeResult.isSuccess()) {
                    KbsUser kbsUser = KbsSsoManager.parseKbsUser(kbsMeResult.getData());
                    kbsSsoManager.setKbsUser(kbsUser);
                    Log.e(TAG, "[kbsssoAutoLoginListener][onResult] " + kbsMeResult.getData());

                    // Copies the fresh token_id and encstr into the stored logon, so the next
                    // launch's auto-login uses the renewed values.
                    KbsLogon logon = kbsSsoManager.getKbsLogon();
                    logon.setToken_id(kbsUser.getToken_id());
                    logon.setEncstr(kbsUser.getEncstr());
                    kbsSsoManager.storeKbsLogon(logon);

                    KbsSsoNetworkManager.requestOneTimeGet(ctx, kbsUser, kbsssoOneTimeGetListener);

                } else {
                    KbsSsoManager.parseKbsError(kbsMeResult.getData());
                    // 자동로그인 실패의 경우 realid 사용을 위해 kbssso toggle을 풀어준다.

                    loginDBManager.logout(LoginDBManager.DEF_SNS_KBS);
                    startRegistUserInfoThread();
                }

            } else {
                loginDBManager.logout(LoginDBManager.DEF_SNS_KBS);
                startRegistUserInfoThread();
            }

        }

        @Override
        public void onError(Exception e) {
            try {
                // A non-Volley exception fails this cast and falls to the catch, which logs out
                // the SSO account and still continues to the user-info check.
                VolleyError error = (VolleyError) e;
                Toast.makeText(activity, "[kbsssoAutoLoginListener] error: " + error.getMessage(), Toast.LENGTH_SHORT).show();

                if (error != null && error.networkResponse != null) {
                    // 404, 408 and 500 show a confirm dialog that finishes the activity and stop
                    // the flow there. Any other status logs out the SSO account and continues. An
                    // error with no networkResponse keeps the account logged in and continues.
                    switch (error.networkResponse.statusCode) {
                        case HttpURLConnection.HTTP_NOT_FOUND:
                        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            AlertDialogManager.confirmDialog(activity, R.string.common_web_alert_title, R.string.intro_kbssso_error, kbsSsoErrorConfirmClickListener);
                            return;

                        default:
                            // 자동로그인 실패의 경우 realid 사용을 위해 kbssso toggle을 풀어준다.
                            loginDBManager.logout(LoginDBManager.DEF_SNS_KBS);
                            break;
                    }
                }
            } catch (ClassCastException cce) {
                loginDBManager.logout(LoginDBManager.DEF_SNS_KBS);
            }

            startRegistUserInfoThread();
        }

    };

    /**
     * Last SSO step: a successful response stores the one-time code on kbsSsoManager. In every
     * case except the early returns, the user-info check runs afterwards.
     */
    private NetworkManager.DefaultStringListener kbsssoOneTimeGetListener = new NetworkManager.DefaultStringListener() {
        @Override
        public void onResult(String response) {
            KbsMeResult kbsMeResult = KbsSsoManager.parseKbsMeResult(response);

            if (kbsMeResult != null) {
                if (kbsMeResult.isSuccess()) {
                    KbsOneTimeCode code = KbsSsoManager.parseKbsOneTimeCode(kbsMeResult.getData());
                    kbsSsoManager.setOneTimeCode(code);

                } else {
                    KbsError error = KbsSsoManager.parseKbsError(kbsMeResult.getData());
                    // Only INTERNAL_ERROR halts startup with the finishing dialog. Other parsed
                    // errors, or an unparsable error, log out the SSO account and continue.
                    if (error != null && error == KbsError.INTERNAL_ERROR) {
                        AlertDialogManager.confirmDialog(activity, R.string.common_web_alert_title, R.string.intro_kbssso_error, kbsSsoErrorConfirmClickListener);
                        return;
                    }

                    loginDBManager.logout(LoginDBManager.DEF_SNS_KBS);
                }

            } else {
                loginDBManager.logout(LoginDBManager.DEF_SNS_KBS);
            }

            startRegistUserInfoThread();
        }

        @Override
        public void onError(Exception e) {
            try {
                VolleyError error = (VolleyError) e;

                if (error != null && error.networkResponse != null) {
                    // Same status handling as the auto-login error path: 404, 408 and 500 end
                    // startup through the dialog, while other statuses log out and continue.
                    switch (error.networkResponse.statusCode) {
                        case HttpURLConnection.HTTP_NOT_FOUND:
                        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                            AlertDialogManager.confirmDialog(activity, R.string.common_web_alert_title, R.string.intro_kbssso_error, kbsSsoErrorConfirmClickListener);
                            return;

                        default:
                            loginDBManager.logout(LoginDBManager.DEF_SNS_KBS);
                            break;
                    }
                }
            } catch (ClassCastException cce) {
                loginDBManager.logout(LoginDBManager.DEF_SNS_KBS);
            }

            startRegistUserInfoThread();
        }
    };

    /**
     * Confirm handler for the SSO error dialogs. Closing the activity through finish() also
     * cancels pending requests and clears the network manager.
     */
    private DialogInterface.OnClickListener kbsSsoErrorConfirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            finish();
        }
    };

    /**
     * Final routing of the auto-login path. A true result opens LoginActivity with the
     * HomeActivity extra; false opens AmRegistActivity. Neither branch finishes this activity.
     */
    private UserInfoCheckHelper.UserInfoCheckRequestListener userInfoListener = new UserInfoCheckHelper.UserInfoCheckRequestListener() {

        @Override
        public void onResponse(boolean regist) {
            if (regist) {
                Intent intent = new Intent(ctx, LoginActivity.class);
                intent.putExtra("HomeActivity", true);
                startActivity(intent);

            } else {
                Intent intent = new Intent(ctx, AmRegistActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        }

        @Override
        public void onError(Exception e) {
            serverDialog.show();
        }

    };

    /**
     * Reached from fcmResultHandler after a successful registration. Calling onError directly is
     * also how the missing-network case reports itself.
     */
    private AppInfoCheckHelper.AppInfoCheckRequestListener appInfoListener = new AppInfoCheckHelper.AppInfoCheckRequestListener() {

        @Override
        public void onSuccess(AppInfo result) {
            Log.w(TAG, "11");

            if (stopFlag) return;

            if (networkConnection) {
                try {
                    // checkVersion returns false when the server version is newer than the
                    // installed one. The mandatory flag is a string, so only a trimmed,
                    // case-insensitive "true" forces the update dialog; anything else gives the
                    // skippable warning.
                    if (!checkVersion(result.androidVersion.version)) {
                        if (result.androidVersion.mandatory != null && Boolean.parseBoolean(result.androidVersion.mandatory.trim())) {
                            versionDialog = AlertDialogManager.versionUpdateDialog(ctx, versionUpdateClickListener);

                        } else {
                            versionDialog = AlertDialogManager.versionWarningDialog(ctx, versionUpdateClickListener, versionWarningNoClickListener);
                        }

                        versionDialog.show();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TVUTState.getProgramInfoList() != null) {
                    if (TVUTState.getProgramInfoList().getEventUrl() != null) {
                        TVUTState.setEventPage(TVUTState.getProgramInfoList().getEventUrl());
                    }
                }

                // Korean locale stores the Korean main and popup pages; every other locale stores
                // the English ones.
                if (SupportUtil.getLocaleCode(ctx).equals("ko")) {
                    TVUTState.setMainPage(ctx, result.mainPage);
                    TVUTState.setPopupPage(result.popupPage);
                } else {
                    TVUTState.setMainPage(ctx, result.mainPageEng);
                    TVUTState.setPopupPage(result.popupPageEng);
                }

                long endTime = System.currentTimeMillis();
                long exceTime = endTime - startTime;

                // keep the intro on screen for at least two seconds
                if (exceTime < 2000) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (stopFlag) return;

                            postAppInfoCheck();
                        }
                    }, 2000 - exceTime);

                } else {
                    postAppInfoCheck();
                }

            } else {
                networkDialog.show();
            }
        }

        @Override
        public void onError(Exception e) {
            Log.e(TAG, "[AppInfoCheckHandler] exception=[" + e + "]");

            networkDialog.show();
        }
    };

    private AlertDialog networkDialog = null;
    private AlertDialog serverDialog = null;
    private AlertDialog gcmDialog = null;
    private AlertDialog versionDialog = null;

    /**
     * Shared by the network, server, gcm and permission-denied dialogs; every one of them ends the
     * activity.
     */
    private DialogInterface.OnClickListener finishClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

            finish();
        }
    };

    private DialogInterface.OnClickListener versionUpdateClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens this app's store page through a market URI, then closes the intro so the user
            // must relaunch after updating.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);

            dialog.dismiss();
            finish();
        }
    };

    /**
     * Handler for declining an optional update. It repeats postAppInfoCheck's routing, but the
     * auto-login request is sent only when CALL_PHONE is already granted; otherwise the permission
     * result for request code 2 sends it later.
     */
    private DialogInterface.OnClickListener versionWarningNoClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (LoginDBManager.checkAutoLogIn(ctx)) {
                if (PermissionChecker.checkPermission(activity, PermissionChecker.Permission.CALL_PHONE, true)) {
                    NetworkManager.getInstance(ctx).requestAppLogin(loginType, userId, fcmRegister.getRegistrationId(ctx), appLoginListener);
                }

            } else {
                Intent intent;
                if (checkAccessTermSkip()) {
                    intent = new Intent(ctx, LoginActivity.class);
                } else {
                    intent = new Intent(ctx, GuideActivity.class);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                release();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        ctx = this;
        activity = this;

        // Called before the permission checks, so it runs on every start whatever the permission
        // outcome.
        SupportUtil.printKeyHash(activity);

        // READ_PHONE_STATE is checked only after WRITE_EXTERNAL_STORAGE passes, so permissionOk is
        // true only when both pass. When it is false, registration waits for
        // onRequestPermissionsResult.
        boolean permissionOk = PermissionChecker.checkPermission(activity, PermissionChecker.Permission.WRITE_EXTERNAL_STORAGE, true);
        if (permissionOk) {
            permissionOk = PermissionChecker.checkPermission(activity, PermissionChecker.Permission.READ_PHONE_STATE, true);
        }

        dbManager = new TVUTDatabaseManager(ctx);
        TVUTState.setUseCellularData(dbManager.canUseCellularData());

        /* LoginDBManager 체크 부분 */
        loginDBManager = new LoginDBManager(ctx);
        user = loginDBManager.getMainUserData();

        // user id 값이 없는 오류 발생시 로그아웃 처리.
        if (user != null && TextUtils.isEmpty(user.getUserID())) {
            // Also clears the auto-login flag and the stored session id. user is nulled so
            // loginType and userId are left unset below.
            loginDBManager.logout(user.getAccountType());
            LoginDBManager.setAutoLogin(ctx, false);
            LoginDBManager.deleteSessionId(ctx);

            user = null;
        }

        // The dialogs are built here, before any callback can fire, because the listeners only
        // call show() on these fields.
        networkDialog = AlertDialogManager.netConnctDialog(ctx, finishClickListener);
        serverDialog = AlertDialogManager.serverConnectDialog(ctx, finishClickListener);
        gcmDialog = AlertDialogManager.gcmConnectDialog(ctx, finishClickListener);

        kbsSsoManager = KbsSsoManager.getSingleInstance(ctx);

        // try to modify old auto login flag value
        LoginDBManager.modifyAutoLogin(ctx);

        // Without a network, no FcmRegister is created and the flow stops at the network dialog.
        if (!checkNetworkState()) {
            appInfoListener.onError(new Exception("Can not connect network."));

        } else {
            fcmRegister = new FcmRegister(this, fcmResultHandler);
            if (user != null) {
                userId = user.getUserID();

                // The account-type constant is mapped to the login-type string sent to the
                // app-login request; unmatched types leave loginType unchanged.
                switch (user.getAccountType()) {
                    case LoginDBManager.DEF_SNS_KBS:
                        loginType = "kbs";
                        break;
                    case LoginDBManager.DEF_SNS_FACEBOOK:
                        loginType = "facebook";
                        break;
                    case LoginDBManager.DEF_SNS_TWITTER:
                        loginType = "twitter";
                        break;
                    case LoginDBManager.DEF_SNS_KAKAO:
                        loginType = "kakao";
                        break;
                }
            }

            Log.e(TAG, "[onCreate] permissionOk: " + permissionOk);

            startTime = System.currentTimeMillis();

            if (permissionOk) {
                fcmRegister.registGCM();
            }
        }

    }

    @Override
    public void onBackPressed() {
        stopFlag = true;

        release();

        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without the finish extra, the whole startup sequence restarts. Unlike onCreate, it
        // registers without rechecking permissions and reuses the user loaded in onCreate.
        boolean finish = intent.getBooleanExtra(EXTRA_KEY_FINISH, false);
        if (finish) {
            finish();
        } else {
            if (!checkNetworkState()) {
                appInfoListener.onError(new Exception("Can not connect network."));

            } else {
                // Stops any earlier registration and cancels pending requests before the new
                // registration begins.
                release();

                fcmRegister = new FcmRegister(this, fcmResultHandler);
                if (user != null) {
                    userId = user.getUserID();

                    switch (user.getAccountType()) {
                        case LoginDBManager.DEF_SNS_KBS:
                            loginType = "kbs";
                            break;
                        case LoginDBManager.DEF_SNS_FACEBOOK:
                            loginType = "facebook";
                            break;
                        case LoginDBManager.DEF_SNS_TWITTER:
                            loginType = "twitter";
                            break;
                        case LoginDBManager.DEF_SNS_KAKAO:
                            loginType = "kakao";
                            break;
                    }
                }

                startTime = System.currentTimeMillis();

                fcmRegister.registGCM();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "[onRequestPermissionsResult] requestCode: " + requestCode);
        for (String permission : permissions) {
            Log.d(TAG, "[onRequestPermissionsResult] permissions: " + permission);
        }

        // Only the first grant result is examined. Request code 1 goes on to check
        // READ_PHONE_STATE, code 2 sends the app-login request, and code 3 starts push
        // registration. A denial or an empty result shows a dialog that finishes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "[onRequestPermissionsResult] grant: " + grantResults[0]);

            switch (requestCode) {
                case 1:
                    PermissionChecker.checkPermission(activity, PermissionChecker.Permission.READ_PHONE_STATE, true);
                    break;

                case 2:
                    NetworkManager.getInstance(ctx).requestAppLogin(loginType, userId, fcmRegister.getRegistrationId(ctx), appLoginListener);
                    break;

                case 3:
                    fcmRegister.registGCM();
                    break;
            }

        } else {
            Log.e(TAG, "[onRequestPermissionsResult] grant denied: " + (grantResults.length > 0 ? grantResults[0] : "none"));
            AlertDialog finishDialog = AlertDialogManager.applicationFinishDialog(activity, R.string.intro_popup_permission_external_storage, finishClickListener);
            finishDialog.show();
        }

    }

    /**
     * Stops push registration, drops the registrar and cancels every pending request. Callers that
     * navigate away call it only after startActivity, because the login request needs fcmRegister
     * first.
     */
    public void release() {
        try {
            if (fcmRegister != null) {
                fcmRegister.stopRegist();
                fcmRegister = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkManager.getInstance(ctx).cancelRequestAll();
    }

    /**
     * Routes every close through release, then also resets the network manager singleton.
     */
    @Override
    public void finish() {
        release();

        NetworkManager.clearNetworkManager();

        super.finish();
    }

    private void startRegistUserInfoThread() {
        NetworkManager.getInstance(ctx).requestUserInfoCheck(userInfoListener);
    }

    /**
     * Entry point after the minimum display time. With auto-login it sends the app-login request;
     * otherwise it picks the next screen from the AccessTermSkip preference.
     */
    private void postAppInfoCheck() {
        Log.w(TAG, "12");
        Intent intent;

        if (LoginDBManager.checkAutoLogIn(ctx)) {
            NetworkManager.getInstance(ctx).requestAppLogin(loginType, userId, fcmRegister.getRegistrationId(ctx), appLoginListener);

        } else {

            if (checkAccessTermSkip()) {
                intent = new Intent(ctx, LoginActivity.class);
            } else {
                intent = new Intent(ctx, GuideActivity.class);
            }

            // Outside auto-login, every stored account is logged out before leaving, so the next
            // screen starts without a signed-in account.
            for (LoginDBManager.SNSUser snsUser : loginDBManager.getUserDataList()) {
                loginDBManager.logout(snsUser.getAccountType());
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            release();
        }
    }

    /**
     * Compares the server version "generation.major.minor" with the installed parts and returns
     * true when the installed version is at least as new. A null version counts as current.
     * Example: server "2.3.10" against installed 2.3.9 gives equal generation, equal major and 9 <
     * 10, so the result is false.
     */
    private boolean checkVersion(String curVersion) throws Exception {
        if (curVersion == null) {
            return true;
        }

        int tempIdx1 = curVersion.indexOf(".");

        int tempIdx2 = curVersion.indexOf(".", tempIdx1 + 1);

        // Rejects a leading dot such as ".3.4" and strings with fewer than two dots such as "2.3",
        // where indexOf returns -1 for the second dot.
        if (tempIdx1 == 0 || tempIdx1 >= tempIdx2 || curVersion.length() < tempIdx2 + 1) {
            throw new Exception("invalid version.");
        }

        String generationStr = curVersion.substring(0, tempIdx1);
        String majorStr = curVersion.substring(tempIdx1 + 1, tempIdx2);
        String minorStr = curVersion.substring(tempIdx2 + 1, curVersion.length());

        int newGeneration;
        int newMajor;
        int newMinor;

        try {

            newGeneration = Integer.parseInt(generationStr);
            newMajor = Integer.parseInt(majorStr);
            newMinor = Integer.parseInt(minorStr);

            if (TVUTState.getAppGenerationVersion(ctx) > newGeneration) {
                return true;

            } else if (TVUTState.getAppGenerationVersion(ctx) < newGeneration) {
                return false;

            } else {
                if (TVUTState.getAppMajorVersion(ctx) > newMajor) {
                    return true;

                } else if (TVUTState.getAppMajorVersion(ctx) < newMajor) {
                    return false;

                } else {
                    if (TVUTState.getAppMinorVersion(ctx) > newMinor) {
                        return true;

                    } else if (TVUTState.getAppMinorVersion(ctx) >= newMinor) {
                        return true;

                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            throw new Exception("invalid version.");
        }
    }

    private boolean checkAccessTermSkip() {
        // Private preference file and key; when the flag is absent it reads as false, which routes
        // to GuideActivity.
        SharedPreferences pref = ctx.getSharedPreferences("KBSTVUTINTRO", Context.MODE_PRIVATE);

        return pref.getBoolean("AccessTermSkip", false);
    }

    private boolean checkNetworkState() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo dataInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wimaxInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

            // The flag is set true first and cleared only when none of mobile, Wi-Fi or WiMAX is
            // connected. If the lookup throws, the method returns false while the flag stays true.
            this.networkConnection = true;

            if (dataInfo != null && dataInfo.isConnected()) {
                return true;
            } else if (wifiInfo != null && wifiInfo.isConnected()) {
                return true;
            } else if (wimaxInfo != null && wimaxInfo.isConnected()) {
                return true;
            } else {
                this.networkConnection = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
