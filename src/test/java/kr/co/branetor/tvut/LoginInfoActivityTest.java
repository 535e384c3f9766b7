/*
 * Drives LoginInfoActivity through Robolectric against shared state it seeds itself: two linked
 * accounts in LoginDBManager, a stored logon in KbsSsoManager, an open Kakao Session, and a member
 * joined at the server through StartSupport. It then toggles auto-login, unlinks the kbs account,
 * tries a Twitter link that fails, and leaves membership. Each step is checked against the state
 * it should change: the local account rows, the kbssso preferences, the Session, and the server's
 * checkUserInfo.do answer. The steps share one database and session, so leaving has to come last
 * because it empties both.
 */
package kr.co.branetor.tvut;

import static kr.co.branetor.tvut.StartSupport.fresh;
import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static kr.co.branetor.tvut.StartSupport.started;
import static kr.co.branetor.tvut.StartSupport.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kakao.auth.Session;
import com.talsara.sns.LoginDBManager;

import java.net.URL;

import kr.co.branetor.sso.tvut.KbsSsoManager;
import kr.co.branetor.tvut.fragment.LoginInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** J5: login info: auto-login switch, unlink KBS (its SSO logon goes too), leave member (secession.do) then terms. */
@RunWith(RobolectricTestRunner.class)
public class LoginInfoActivityTest {

    @Test
    public void autoLoginUnlinkKbsAndLeave() throws Exception {
        // Every account and preference below is stored through the Application that
        // StartSupport.fresh returns.
        Application app = fresh();
        LoginDBManager db = new LoginDBManager(app);
        db.login(4, "1000001", "카카오 사용자", "", 1);
        // This row has the same user name as the logon stored next, and the unlink below is
        // expected to remove it, leaving one row.
        db.login(1, "kbsviewer", "김시청", "", 0);
        KbsSsoManager.getSingleInstance(app).storeKbsLogon(
                KbsSsoManager.parseKbsLogon(StartSupport.kbsLogon("kbsviewer", "kbs1234")));
        // The Kakao session is opened here so that the end of the test can see leaving close it.
        Session.getCurrentSession().open();
        // Logs on at the server and joins as a member there; the returned session id is used at
        // the end to ask whether the member is still saved.
        String sessionId = StartSupport.logon("kakao", "1000001");
        StartSupport.post("https://app.example/ws/amplaza/join.do", sessionId, "nickname=leaver&agree=Y");

        // setup() runs create, start and resume, so the views and the login fragment exist before
        // any click.
        LoginInfoActivity info = Robolectric.buildActivity(LoginInfoActivity.class).setup().get();
        ((CheckBox) info.findViewById(R.id.logininfo_checkbox_autologin)).performClick();
        // Clicking the checkbox is expected to turn auto-login on where
        // LoginDBManager.checkAutoLogIn reads it.
        assertTrue(LoginDBManager.checkAutoLogIn(app));

        TextView kbsText = info.findViewById(R.id.logininfo_text_sns_kbs);
        assertEquals(app.getString(R.string.login_info_sns_active), kbsText.getText().toString());
        // Tapping the kbs image only asks for confirmation; the positive button is what performs
        // the unlink.
        info.findViewById(R.id.logininfo_img_sns_kbs).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.login_info_sns_inactive), kbsText.getText().toString());
        assertEquals(1, db.getUserDataList().size());
        // The unlink must also clear the kbsLogon key of the kbssso preferences; an empty string
        // means the key is empty or absent.
        assertEquals("", app.getSharedPreferences("kbssso", Context.MODE_PRIVATE).getString("kbsLogon", ""));

        // linking Twitter fails (no network while the access token is fetched): Twitter stays unlinked, nothing stored
        StubServer.stop();
        // The finally block restarts StubServer even if the wait throws, so that later steps and
        // tests still reach it.
        try {
            ((LoginInfoFragment) info.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame))
                    .loginTwitter("token", "verifier");
            // The attempt is finished once its progress dialog is no longer showing.
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StubServer.start();
        }
        assertEquals(app.getString(R.string.login_info_sns_inactive),
                ((TextView) info.findViewById(R.id.logininfo_text_sns_twitter)).getText().toString());
        // Still one row: the failed link stored no account.
        assertEquals(1, db.getUserDataList().size());

        info.findViewById(R.id.logininfo_btn_leave_member).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AccessTermsActivity.class.getName(), target(started(info)));
        assertTrue(db.getUserDataList().isEmpty());
        assertFalse(Session.getCurrentSession().isOpened());
        // Asks the server directly, with the session id from before leaving, whether the member is
        // still saved; leaving must have removed it there.
        String saved = new String(new URL("https://api.service.example/ws/amplaza/checkUserInfo.do?tvutSessionId="
                + sessionId).openStream().readAllBytes(), "UTF-8");
        assertEquals("{\"saved\":false}", saved);
    }

    /**
     * Waits, through idleUntil, until the latest AlertDialog exists and is showing (the lambda
     * returns null to keep waiting), presses the given button, and then runs the main looper so
     * that the work started by the click has finished before the caller asserts.
     */
    private static void click(int button) throws InterruptedException {
        AlertDialog dialog = idleUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
