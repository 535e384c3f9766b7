/*
 * Shows the signed-in account and each linked social login, and lets the user switch those links
 * on or off, log out entirely or withdraw membership. The screen is rebuilt from LoginDBManager in
 * onActivityCreated and again in onResume, which fills the main user, the linked-user list and one
 * cached user per type. The per-type switches read and write the shared TVUTState flags, and that
 * flag decides whether a tap launches a login activity or asks to confirm a logout. Twitter login
 * arrives through loginTwitter, which runs TwitterTask and saves the result in the database.
 * Withdrawal first asks the server, then unlinks Kakao when needed, and ends in logoutUser, which
 * clears local data and returns to AccessTermsActivity.
 */
package kr.co.branetor.tvut.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.talsara.sns.LoginDBManager;
import com.talsara.sns.LoginDBManager.SNSUser;
import com.talsara.sns.facebook.FacebookActivity;
import com.talsara.sns.kbs.KbsActivity;
import com.talsara.sns.twitter.TwitterActivity;
import com.talsara.sns.twitter.TwitterManager;

import java.io.File;
import java.util.ArrayList;

import kr.co.branetor.sso.tvut.KbsSsoManager;
import kr.co.branetor.tvut.AccessTermsActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.network.helper.LeaveMemberHelper;
import kr.co.branetor.tvut.util.TVUTCookieManager;
import kr.co.branetor.tvut.util.TVUTState;

import twitter4j.TwitterException;
import twitter4j.User;

/**
 * SNS login management Fragment
 * LoginInfoFragment
 */
public class LoginInfoFragment extends Fragment {

    private static final String TAG = "LoginInfoFragment";

    /**
     * Main account from getMainUserData. Null means nobody is logged in, which turns the logout
     * button into a login button and keeps the auto-login checkbox unchecked.
     */
    private LoginDBManager.SNSUser user;
    /**
     * Every linked account from getUserDataList, reloaded on each resume. logoutUser walks it to
     * log out each type and then clears it.
     */
    private ArrayList<LoginDBManager.SNSUser> users;
    /**
     * Shared by withdrawal and TwitterTask. Withdrawal reuses an existing instance, while
     * TwitterTask always creates a new one.
     */
    private ProgressDialog progressDialog;

    /* logged-in SNS users */
    private LoginDBManager.SNSUser facebookUser;
    /**
     * Per-type entries picked out of users by the scan loops; when the list holds two entries of
     * one type, the later one wins. logoutSNSDialog reads them to decide which account to log out.
     */
    private LoginDBManager.SNSUser twitterUser;
    private LoginDBManager.SNSUser kbsUser;

    /* Activate SNS UI */
    private CheckBox checkBoxAutoLogin = null;
    /**
     * These image views act as on/off switches. setActiveUser and setInactiveUser swap their
     * btn_on/btn_off drawables, and the click listeners branch on TVUTState rather than on the
     * image.
     */
    private ImageView checkBoxFacebook = null;
    private ImageView checkBoxTwitter = null;
    private ImageView checkBoxKbs = null;

    private Button btnLogout;
    private Button btnLeaveMember; // Withdrawal button

    private ImageView  userIconView;
    private TextView userNameTxtView;
    private TextView snsFacebookTxtView;
    private TextView snsTwitterTxtView;
    private TextView snsKbsTxtView;

    private TextView userInfoTxtView;


    private LoginDBManager loginDBManager = null;  /* login DB manager */
    private TwitterManager twitterManager = null;
    /**
     * Non-null while a Twitter lookup is running, so loginTwitter starts at most one task at a
     * time. twitterTaskfinishHandler resets it after onPostExecute.
     */
    private TwitterTask twitterTask = null;

    /**
     * Set by loginTwitter just before TwitterTask starts. doInBackground reads the verifier from
     * here on its worker thread.
     */
    private String oauthToken;    // twitter temporary credentials
    private String oauthVerifier; // twitter temporary credentials

    /**
     * Captured in onActivityCreated. setAccessTermSkip depends on it, so that method must not run
     * before the activity is created.
     */
    private Context ctx = null;

    /**
     * Hosts learn of account changes through this. logoutUser is the only caller shown; it invokes
     * it once local data has been cleared and before the host is finished.
     */
    public interface OnLoginInfoUserUpdateListener {

        /**
         * LoginInfoFragment
         * When the user information is updated, the host activity
         * function called to update information.
         */
        public void OnLoginInfoUserUpdate();
    }

    OnLoginInfoUserUpdateListener mCallback;

    // container Activity must implement this interface
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The cast makes implementing OnLoginInfoUserUpdateListener a precondition for any host. A
        // host without it fails at attach time with a message naming the activity, rather than
        // later during logout.
        try {
            mCallback = (OnLoginInfoUserUpdateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnLoginInfoUserUpdateListener");
        }
    }

    // Checkbox listener
    private OnCheckedChangeListener checkBoxAutologinListener = new OnCheckedChangeListener() {

        // Auto-login can only be stored while someone is logged in. With no main user the box is
        // forced back to unchecked, and because CompoundButton only notifies on a real change,
        // that reset does not call this listener a second time.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if(user != null) {
                LoginDBManager.setAutoLogin(getActivity(), isChecked);
            }
            else {
                checkBoxAutoLogin.setChecked(false);
            }
        }
    };

    // facebook Activate UI
    private OnClickListener checkBoxFacebookListener = new OnClickListener() {

        // A tap while the Facebook link is active asks to confirm a logout through
        // logoutSNSDialog. Otherwise FacebookActivity opens with the loginInfo extra, and onResume
        // re-reads the database when this screen returns.
        @Override
        public void onClick(View v) {

            if(TVUTState.isActiveFacebook() == true) {
                logoutDialog = logoutSNSDialog(LoginDBManager.DEF_SNS_FACEBOOK);
                logoutDialog.show();
            }
            else {
                Intent i = new Intent(getActivity(), FacebookActivity.class);
                i.putExtra("loginInfo", true);
                startActivity(i);
            }
        }
    };

    // twitter Activate UI
    private OnClickListener checkBoxTwitterListener = new OnClickListener() {

        // Same branching as the Facebook switch, keyed on TVUTState.isActiveTwitter and opening
        // TwitterActivity.
        @Override
        public void onClick(View v) {

            if(TVUTState.isActiveTwitter() == true) {
                logoutDialog = logoutSNSDialog(LoginDBManager.DEF_SNS_TWITTER);
                logoutDialog.show();
            }
            else {
                Intent i = new Intent(getActivity(), TwitterActivity.class);
                i.putExtra("loginInfo", true);
                startActivity(i);
            }
        }
    };

    // Activate KBS account UI
    private OnClickListener checkBoxKbsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if(TVUTState.isActiveKbs() == true) {
                logoutDialog = logoutSNSDialog(LoginDBManager.DEF_SNS_KBS);
                logoutDialog.show();
            }
            else {
                Intent i = new Intent(getActivity(), KbsActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps KbsActivity off the back stack once the user
                // leaves it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.putExtra("loginInfo", true);

                startActivity(i);
            }
        }
    };

    // logout button UI
    private OnClickListener logoutListener = new OnClickListener() {

        // The one button serves both states. With a main user it asks to log out; without one it
        // sends the user to AccessTermsActivity and finishes this host. CLEAR_TOP with SINGLE_TOP
        // reuses an existing AccessTermsActivity in the task instead of stacking a new copy.
        @Override
        public void onClick(View v) {

            // logout
            if(user != null) {
                logout();
            }
            // login
            else {
                Intent i = new Intent(getActivity(), AccessTermsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                getActivity().finish();
            }
        }
    };

    // withdrawal Button
    private OnClickListener leaveMemberListener = new OnClickListener() {

        // Nothing is removed until the confirm button is pressed. That path runs tvutLeaveMember,
        // which contacts the server before any local data is touched; cancel only dismisses.
        @Override
        public void onClick(View v) {
            Log.e(TAG, "============================1");
            Dialog dlg =
                    AlertDialogManager.makeDialogNoTitle(getActivity(), R.string.login_info_popup_leave_member,
                    getActivity().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            tvutLeaveMember();
                        }
                    }, getActivity().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }, false);
            dlg.show();
            Log.e(TAG, "============================2");
        }
    };

    /**
     * Dialog
     */
    private AlertDialog logoutDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the host activity, which by this callback already holds the
        // layout inflated in onCreateView.
        FragmentActivity mActivity = (FragmentActivity) getActivity();
        ctx = getContext();

        // initialize UI
        userIconView = (ImageView) mActivity.findViewById(R.id.logininfo_img_user_profile);
        userNameTxtView = (TextView) mActivity.findViewById(R.id.logininfo_text_user_id);
        userInfoTxtView = (TextView) mActivity.findViewById(R.id.logininfo_text_user_info);
        snsFacebookTxtView = (TextView) mActivity.findViewById(R.id.logininfo_text_sns_facebook);
        snsTwitterTxtView = (TextView) mActivity.findViewById(R.id.logininfo_text_sns_twitter);
        snsKbsTxtView = (TextView) mActivity.findViewById(R.id.logininfo_text_sns_kbs);

        // initialize Auto-login
        checkBoxAutoLogin = (CheckBox) mActivity.findViewById(R.id.logininfo_checkbox_autologin);

        // The saved state is applied before the listener is attached, so restoring it does not
        // write the preference back.
        if(LoginDBManager.checkAutoLogIn(mActivity) == true) {
            checkBoxAutoLogin.setChecked(true);
        }
        checkBoxAutoLogin.setOnCheckedChangeListener(checkBoxAutologinListener);

        // initialize SNS Listener
        checkBoxFacebook = (ImageView) mActivity.findViewById(R.id.logininfo_img_sns_facebook);
        checkBoxFacebook.setOnClickListener(checkBoxFacebookListener);

        checkBoxTwitter = (ImageView) mActivity.findViewById(R.id.logininfo_img_sns_twitter);
        checkBoxTwitter.setOnClickListener(checkBoxTwitterListener);

        checkBoxKbs = (ImageView) mActivity.findViewById(R.id.logininfo_img_sns_kbs);
        checkBoxKbs.setOnClickListener(checkBoxKbsListener);

        // initialize logout button Listener
        btnLogout = (Button) mActivity.findViewById(R.id.logininfo_btn_logout);
        btnLogout.setOnClickListener(logoutListener);

        // database
        loginDBManager = new LoginDBManager(mActivity);

        // after log-in
        user = loginDBManager.getMainUserData();
        users = loginDBManager.getUserDataList();

        // With no main user, the header shows the logged-out icon and name and the button is
        // relabelled as login. Otherwise the name comes from getUserID and the account type
        // chooses the icon and caption; a type that matches none of the branches keeps the
        // layout's icon and caption.
        if(user == null) {
            btnLogout.setText(R.string.login_info_btn_login);
            userIconView.setImageResource(R.drawable.menu_beforelogin);
            userInfoTxtView.setVisibility(View.INVISIBLE);
            userNameTxtView.setText(R.string.menu_user_name);
        }
        else {
            btnLogout.setText(R.string.login_info_btn_logout);
            userNameTxtView.setText(user.getUserID());
            userInfoTxtView.setVisibility(View.VISIBLE);
            if(user.getAccountType() == LoginDBManager.DEF_SNS_FACEBOOK) {
                userIconView.setImageResource(R.drawable.ic_facebook);
                userInfoTxtView.setText(R.string.login_info_user_facebook);
            }
            else if(user.getAccountType() == LoginDBManager.DEF_SNS_TWITTER) {
                userIconView.setImageResource(R.drawable.ic_twitter);
                userInfoTxtView.setText(R.string.login_info_user_twitter);
            }

            else if(user.getAccountType() == LoginDBManager.DEF_SNS_KAKAO) {
                userInfoTxtView.setText(R.string.login_info_user_kakao);
                userIconView.setImageResource(R.drawable.ic_kakao);
            }
        }

        // initialize secession Listener
        btnLeaveMember = (Button) mActivity.findViewById(R.id.logininfo_btn_leave_member);
        btnLeaveMember.setOnClickListener(leaveMemberListener);

        // Caches one user per type for logoutSNSDialog and switches on each type found. A type
        // outside facebook, twitter and kbs, such as Kakao, is still passed to updateSnsUserView,
        // where no case matches and nothing changes.
        for (int i = 0; i < users.size(); i++)
        {
            if (users.get(i).getAccountType() == LoginDBManager.DEF_SNS_FACEBOOK)
                facebookUser = users.get(i);
            else if (users.get(i).getAccountType() == LoginDBManager.DEF_SNS_TWITTER)
                twitterUser = users.get(i);
            else if (users.get(i).getAccountType() == LoginDBManager.DEF_SNS_KBS)
                kbsUser = users.get(i);
            updateSnsUserView(users.get(i).getAccountType(), true);
        }

    }

    @Override
    public void onResume() {

        // after log-in
        user = loginDBManager.getMainUserData();
        // Re-read on every resume because the login activities started from the switches return
        // here. The loop below only turns switches on; a type missing from the database keeps
        // whatever it showed before.
        users = loginDBManager.getUserDataList();

        if(user == null) {
            userIconView.setImageResource(R.drawable.menu_beforelogin);
            userInfoTxtView.setVisibility(View.INVISIBLE);
            userNameTxtView.setText(R.string.menu_user_name);
        }
        else {
            userNameTxtView.setText(user.getUserID());
            userInfoTxtView.setVisibility(View.VISIBLE);
            if(user.getAccountType() == LoginDBManager.DEF_SNS_FACEBOOK) {
                userIconView.setImageResource(R.drawable.ic_facebook);
                userInfoTxtView.setText(R.string.login_info_user_facebook);
            }
            else if(user.getAccountType() == LoginDBManager.DEF_SNS_TWITTER) {
                userIconView.setImageResource(R.drawable.ic_twitter);
                userInfoTxtView.setText(R.string.login_info_user_twitter);
            }
        }

        for (int i = 0; i < users.size(); i++)
        {
            if (users.get(i).getAccountType() == LoginDBManager.DEF_SNS_FACEBOOK)
                facebookUser = users.get(i);
            else if (users.get(i).getAccountType() == LoginDBManager.DEF_SNS_TWITTER)
                twitterUser = users.get(i);
            else if (users.get(i).getAccountType() == LoginDBManager.DEF_SNS_KBS)
                kbsUser = users.get(i);
            updateSnsUserView(users.get(i).getAccountType(), true);
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }


    /**
     * logout function
     */
    private void logout() {
        // The dialog is shown before the message view is looked up because an AlertDialog builds
        // its content only when first shown; before that, android.R.id.message is not found.
        logoutDialog = logoutDialog();
        logoutDialog.show();

        // dialog custom
        TextView msgTxt = (TextView) logoutDialog.findViewById(android.R.id.message);
        if (msgTxt != null) {
            msgTxt.setGravity(Gravity.CENTER);
            logoutDialog.show();
        }
    }

    /* facebook log-in */
    public void loginFacebook() {
        // FacebookActivity has stored the account (type 2)
        updateSnsUserView(LoginDBManager.DEF_SNS_FACEBOOK, true);
    }

    /* twitter log-in */
    public void loginTwitter(String token, String verifier) {
        // Stores the callback credentials in fields for TwitterTask to read. If a task is already
        // running, the call only overwrites them and no second lookup starts.
        oauthToken    = token;
        oauthVerifier = verifier;

        if (twitterTask == null) {
            twitterTask = new TwitterTask(getActivity());
            twitterTask.execute();
        }
    }

    /**
     * logout dialog
     */
    private AlertDialog logoutDialog() {

        // Confirmation for the full logout. It is not cancelable, so only the yes or no buttons
        // close it; yes clears the header views at once and then runs logoutUser, which also
        // leaves this screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.login_info_popup_logout));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                userIconView.setImageResource(R.drawable.menu_beforelogin); // change login icon
                userNameTxtView.setText(R.string.menu_user_name);
                userInfoTxtView.setVisibility(View.INVISIBLE);

                logoutUser();
                setDismiss(logoutDialog);
            }
        });
        builder.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                setDismiss(logoutDialog);
            }
        });

        return builder.create();
    }

    /**
     * sns logout dialog
     */
    private AlertDialog logoutSNSDialog(final int type) {

        // Confirmation for switching off one linked type, given as a LoginDBManager type constant.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.login_info_popup_logout));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The cached per-type user is chosen and the global flag cleared first. For
                // DEF_SNS_KBS the cookie store and SSO data are wiped as well. A type outside the
                // three cases leaves sns null.
                SNSUser sns=null;

                switch(type)
                {
                    case LoginDBManager.DEF_SNS_FACEBOOK:
                        sns = facebookUser;
                        TVUTState.setActivateFacebook(false);
                        break;
                    case LoginDBManager.DEF_SNS_TWITTER:
                        sns = twitterUser;
                        TVUTState.setActivateTwitter(false);
                        break;
                    case LoginDBManager.DEF_SNS_KBS:
                        sns = kbsUser;
                        TVUTState.setActivateKbs(false);
                        TVUTCookieManager.clear();
                        KbsSsoManager.getSingleInstance(getActivity()).clearKbsSsoData();
                        break;
                }

                if (user == null)
                {
                    user = loginDBManager.getMainUserData();
                }

                // Switching off the type the main user signed in with logs out the main account:
                // the header is reset, user becomes null, and auto-login is turned off in both the
                // checkbox and the preferences. Otherwise only the linked account is logged out,
                // by the cached user's type or, with no cached user, by the requested type.
                if ((user != null) && (type == user.getAccountType()))
                {
                    userIconView.setImageResource(R.drawable.menu_beforelogin); // change login icon
                    userNameTxtView.setText(R.string.menu_user_name);
                    userInfoTxtView.setVisibility(View.INVISIBLE);
                    loginDBManager.logout(user.getAccountType());
                    user = null;
                    checkBoxAutoLogin.setChecked(false);
                    LoginDBManager.setAutoLogin(getActivity(), false);
                }
                else if (sns != null)
                {
                    loginDBManager.logout(sns.getAccountType());
                }
                else
                {
                    loginDBManager.logout(type);
                }

                // The list is loaded here only if this fragment never filled it. The reload marks
                // every listed type active, and the removed type is switched off after it.
                if (users == null)
                {
                    users = loginDBManager.getUserDataList();
                    for (int i = 0; i < users.size(); i++)
                    {
                        if (users.get(i).getAccountType() == LoginDBManager.DEF_SNS_FACEBOOK)
                            facebookUser = users.get(i);
                        else if (users.get(i).getAccountType() == LoginDBManager.DEF_SNS_TWITTER)
                            twitterUser = users.get(i);
                        else if (users.get(i).getAccountType() == LoginDBManager.DEF_SNS_KBS)
                            kbsUser = users.get(i);
                        updateSnsUserView(users.get(i).getAccountType(), true);
                    }
                }


                // Runs after the reload, so the removed type ends up switched off whatever the
                // reload set.
                if (sns != null)
                {
                    updateSnsUserView(sns.getAccountType(), false);
                }
                else
                    updateSnsUserView(type, false);

                setDismiss(logoutDialog);
            }
        });
        builder.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                setDismiss(logoutDialog);
            }
        });

        return builder.create();
    }

    /**
     * withdrawal of users based on information
     *
     */
    private void leaveMember()
    {
        // Final local step of withdrawal. A main user of type DEF_SNS_KAKAO must first be unlinked
        // through the Kakao SDK; every other case goes straight to logoutUser.
        Log.d(TAG, "[leaveMember]");

        if(user != null && user.getAccountType() == LoginDBManager.DEF_SNS_KAKAO)
        {
            // An open session unlinks immediately. Otherwise checkAndImplicitOpen is called to
            // attempt reopening it before unlinking; the openable and closed branches do the same
            // work and differ only in their log lines.
            if(Session.getCurrentSession().isOpened() == true)
            {
                unLink();
            }
            else if(Session.getCurrentSession().isOpenable() == true)
            {
                Log.d(TAG, "[leaveMember][getCurrentSession] isOpenable: " + Session.getCurrentSession().isOpenable());

                Session.getCurrentSession().checkAndImplicitOpen();
                unLink();
            }
            else
            {
                Log.d(TAG, "[leaveMember][getCurrentSession] isClosed");

                Session.getCurrentSession().checkAndImplicitOpen();
                unLink();
            }
        }
        else
        {
            logoutUser();
        }
    }

    /**
     * link release processing
     *
     */
    private void unLink()
    {

        // Local cleanup follows only a successful unlink or a user who is not signed up with the
        // service. A closed session shows the unlink-failure dialog and keeps all local data; a
        // general failure is only logged and passed to the base callback.
        UserManagement.getInstance().requestUnlink(new UnLinkResponseCallback() {

            @Override
            public void onSuccess(Long result) {

                Log.e(TAG, "onSuccess");
                logoutUser();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {

                Log.e(TAG, "onSessionClosed");

                Dialog dialog = AlertDialogManager.dismissDialog(getActivity(),

                        R.string.login_info_popup_leave_member_fail_title, R.string.login_info_popup_kakao_unlink_fail);
                dialog.show();
            }

            @Override
            public void onNotSignedUp() {

                Log.e(TAG, "onNotSignedUp");
                logoutUser();
            }

            @Override
            public void onFailure(ErrorResult errorResult) {

                Log.e(TAG, "[onFailure] errorResult: " + errorResult);
                super.onFailure(errorResult);
            }
        });
    }

    private void tvutLeaveMember()
    {
        // One progress dialog is reused across attempts and created on first use.
        if (progressDialog == null)
        {
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.common_dialog_loding));
        }
        else
            progressDialog.show();

        // The server is asked to remove the member for the current session id before anything
        // local changes. A transport error, or a result flagged isError, shows the failure dialog
        // and stops; success, or a result flagged neither way, continues to leaveMember.
        NetworkManager.getInstance(getActivity()).requestLeaveMember(TVUTState.getSessionId(getActivity()), new LeaveMemberHelper.LeaveMemberRequestListener()
        {

            @Override
            public void onError(Exception e)
            {

                progressDialog.dismiss();
                AlertDialogManager.makeDialog(getActivity(),
                        R.string.login_info_popup_leave_member_fail_title, R.string.login_info_popup_leave_member_fail,
                        getString(R.string.btn_confirm), finishListener).show();

            }

            @Override
            public void onSuccess(LeaveMemberHelper.LeaveMemberResult result)
            {

                progressDialog.dismiss();
                if (result.isSuccess())
                {
                    leaveMember();
                }
                else if (result.isError())
                {
                    AlertDialogManager.makeDialog(getActivity(),
                            R.string.login_info_popup_leave_member_fail_title, R.string.login_info_popup_leave_member_fail,
                            getString(R.string.btn_confirm), finishListener).show();
                }
                else
                    leaveMember();
            }
        });
    }


    /**
     * Shared by the withdrawal failure dialogs. It only closes them, so a failed withdrawal leaves
     * the user on this screen, still logged in.
     */
    DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener(){
        public void onClick(DialogInterface dialog, int whichButton){
            dialog.dismiss();
        }
    };

    /**
     * logout processing function
     */
    void logoutUser() {

        // The field may be null here, so the main account is re-read from the database. When one
        // exists, it is logged out, its stored profile image is deleted and the field is cleared.
        if (user == null)
            user = loginDBManager.getMainUserData();

        if(user != null) {
            loginDBManager.logout(user.getAccountType());

            File file = new File(user.getProFileImagePath());
            if(file.exists() == true) {
                file.delete();
            }
            user = null;
        }

        // The session id is removed and auto-login unchecked after user is null, so the checkbox
        // listener sees no user and simply keeps the box unchecked.
        LoginDBManager.deleteSessionId(getActivity());

        checkBoxAutoLogin.setChecked(false);

        // Every linked account is logged out in the database and its switch turned off. Facebook
        // and Twitter need nothing else; DEF_SNS_KBS also clears cookies and SSO data, and Kakao
        // gets an SDK logout request whose completion is ignored.
        for (SNSUser sns : users)
        {
            switch (sns.getAccountType())
            {
                case LoginDBManager.DEF_SNS_FACEBOOK:
                    break;
                case LoginDBManager.DEF_SNS_TWITTER:
                    break;
                case LoginDBManager.DEF_SNS_KBS:
                    TVUTCookieManager.clear();
                    KbsSsoManager.getSingleInstance(getActivity()).clearKbsSsoData();
                    break;
                case LoginDBManager.DEF_SNS_KAKAO:
                    UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                        public void onCompleteLogout() {
                        }
                    });
                    break;
            }

            loginDBManager.logout(sns.getAccountType());
            updateSnsUserView(sns.getAccountType(), false);

        }

        // With everything logged out, auto-login is disabled, the list emptied and the
        // AccessTermSkip flag written as false. The host is notified before AccessTermsActivity is
        // launched and the host is finished.
        LoginDBManager.setAutoLogin(getActivity(), false);
        users.clear();
        setAccessTermSkip(false);
        btnLogout.setText(R.string.login_info_btn_login);

        if(mCallback != null) {
            mCallback.OnLoginInfoUserUpdate();
        }

        Intent i = new Intent(getActivity(), AccessTermsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        getActivity().finish();

    }

    /**
     * Check the Activate SNS
     * @param type Activate SNS Type
     * @param isActive Activate SNS
     */
    private void updateSnsUserView(int type, boolean isActive) {
        // Dispatches to the setter for the requested state. Both setters ignore any type other
        // than facebook, twitter and kbs.
        if(isActive == true) {
            setActiveUser(type);
        }
        else {
            setInactiveUser(type);
        }

    }

    /**
     * Activate SNS Checkbox(ON)
     */
    private void setActiveUser(int type) {

        // Turning a type on updates the global TVUTState flag along with the switch image and
        // caption. The click listeners read that flag, so the next tap on this switch offers a
        // logout.
        switch(type) {
        case LoginDBManager.DEF_SNS_FACEBOOK:
            TVUTState.setActivateFacebook(true);
            checkBoxFacebook.setImageResource(R.drawable.btn_on);
            snsFacebookTxtView.setText(R.string.login_info_sns_active);
            break;
        case LoginDBManager.DEF_SNS_TWITTER:
            TVUTState.setActivateTwitter(true);
            checkBoxTwitter.setImageResource(R.drawable.btn_on);
            snsTwitterTxtView.setText(R.string.login_info_sns_active);
            break;
        case LoginDBManager.DEF_SNS_KBS:
            TVUTState.setActivateKbs(true);
            checkBoxKbs.setImageResource(R.drawable.btn_on);
            snsKbsTxtView.setText(R.string.login_info_sns_active);
            break;
        }
    }

    /**
     * Deactivate SNSCheckbox (OFF)
     */
    private void setInactiveUser(int type) {

        // Mirror of setActiveUser: clearing the flag makes the next tap launch the matching login
        // activity.
        switch(type) {
        case LoginDBManager.DEF_SNS_FACEBOOK:
            TVUTState.setActivateFacebook(false);
            checkBoxFacebook.setImageResource(R.drawable.btn_off);
            snsFacebookTxtView.setText(R.string.login_info_sns_inactive);
            break;
        case LoginDBManager.DEF_SNS_TWITTER:
            TVUTState.setActivateTwitter(false);
            checkBoxTwitter.setImageResource(R.drawable.btn_off);
            snsTwitterTxtView.setText(R.string.login_info_sns_inactive);
            break;
        case LoginDBManager.DEF_SNS_KBS:
            TVUTState.setActivateKbs(false);
            checkBoxKbs.setImageResource(R.drawable.btn_off);
            snsKbsTxtView.setText(R.string.login_info_sns_inactive);
            break;
        }
    }

    /**
     * Dimiss dialog
     * @param dialog Target Dialog
     */
    private void setDismiss(Dialog dialog) {
        // Skips a null dialog or one already off screen, so the button handlers can call it
        // whatever state logoutDialog is in.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Writes the AccessTermSkip boolean into the KBSTVUTINTRO preferences with commit, which
     * writes synchronously and returns whether the write succeeded. logoutUser ignores that
     * result.
     */
    private boolean setAccessTermSkip(boolean isSkip)
    {
        SharedPreferences sp = ctx.getSharedPreferences("KBSTVUTINTRO", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("AccessTermSkip", isSkip);

        return editor.commit();
    }

    /**
     * Activate Twitter
     *
     */
    class TwitterTask extends AsyncTask<String, String, String> {

        /**
         * Filled in the background. userID stays null when the lookup throws, and onPostExecute
         * treats that as a failed login.
         */
        private String userName, userID;

        /**
         * Creates the outer fragment's twitterManager, so constructing a task replaces any
         * previous manager.
         */
        public TwitterTask(Context ctx) {

            // twitter connect
            twitterManager = new TwitterManager(ctx, TwitterManager.TWITTER_CALLBACK_URL);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Shown on the UI thread before the lookup starts; onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.common_dialog_loding));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // The verifier must be set before getUserData. userID takes the account's display name
            // and userName its screen name, each only if still null.
            try {
                // twitter certification code Pass
                if(oauthVerifier != null) {
                    twitterManager.setOAuthVerifier(oauthVerifier);
                }

                User twitterUser = twitterManager.getUserData();

                if(userID == null) {
                    userID = twitterUser.getName();
                }
                if(userName == null) {
                    userName = twitterUser.getScreenName();
                }
            } catch (TwitterException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // save resistration DB
            if(loginDBManager != null && userID != null) {
                // Saved only when a name was obtained. The profile image path points at
                // loginImg.png in the app's private files directory.
                loginDBManager.login(LoginDBManager.DEF_SNS_TWITTER,
                        userID,
                        userName,
                        getActivity().getFilesDir().getAbsolutePath()+"/loginImg.png",
                        0);
            }

            // The switch reflects success or failure, and the handler message clears twitterTask
            // so a later loginTwitter can start again.
            updateSnsUserView(LoginDBManager.DEF_SNS_TWITTER, userID != null);
            twitterTaskfinishHandler.sendEmptyMessage(0);

            progressDialog.dismiss();
        }
    }

    /**
     * twitter Task finish
     */
    private Handler twitterTaskfinishHandler = new Handler() {

        // Created on the thread that builds the fragment, normally the main thread. Clearing
        // twitterTask through its queue happens only after onPostExecute has returned.
        @Override
        public void handleMessage(Message message) {

            twitterTask = null;
            super.handleMessage(message);
        }
    };
}
