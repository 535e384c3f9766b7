/*
 * Each test builds IntroActivity from a fresh application and checks where it leads. On first run
 * it starts GuideActivity, whose start button leads to AccessTermsActivity; a newer version on the
 * account server raises a warning or an update dialog; stored sign-in details with an SSO logon
 * make it log on, refresh the SSO data and start AmRegistActivity, or LoginActivity once the
 * session has joined; with the network off it shows the network alert. title yields the latest
 * alert only while it shows the wanted title, so idleUntil can wait on it and hand back the
 * dialog.
 */
package kr.co.branetor.tvut;

import static kr.co.branetor.tvut.StartSupport.fresh;
import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static kr.co.branetor.tvut.StartSupport.started;
import static kr.co.branetor.tvut.StartSupport.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.talsara.sns.LoginDBManager;

import kr.co.branetor.sso.tvut.KbsSsoManager;
import kr.co.branetor.tvut.util.TVUTState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.AccountServer;

/** J1: the start screen: push token, version check, first run, auto-login (with KBS SSO), no network. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void firstRunGoesThroughGuideToTerms() throws Exception {
        Application app = fresh();
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        Intent next = started(intro);
        assertEquals(GuideActivity.class.getName(), target(next));
        // The first run also stores the main page with the userType query.
        assertEquals("http://mobile-home.example/?userType=for", TVUTState.getMainPage(app));
        // a new intent that does not ask it to finish starts the intro over
        controller.newIntent(new Intent(app, IntroActivity.class));
        assertEquals(GuideActivity.class.getName(), target(started(intro)));

        // Guide is built from the intent intro started.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.guide_btn_start).performClick();
        assertEquals(AccessTermsActivity.class.getName(), target(shadowOf(guide).getNextStartedActivity()));
    }

    @Test
    public void newerVersionGivesWarningOrUpdateDialog() throws Exception {
        Application app = fresh();
        try {
            // An optional update: the negative button dismisses the warning and intro goes on to
            // Guide.
            AccountServer.setNewerVersion("optional");
            IntroActivity warned = Robolectric.buildActivity(IntroActivity.class).setup().get();
            idleUntil(() -> title(app.getString(R.string.intro_versioncheck_warning_title)))
                    .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(GuideActivity.class.getName(), target(started(warned)));

            // A mandatory update: the positive button opens the store page for this package and
            // intro finishes.
            AccountServer.setNewerVersion("mandatory");
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            AlertDialog update = idleUntil(() -> title(app.getString(R.string.intro_versioncheck_updatet_title)));
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=" + app.getPackageName(), started(intro).getDataString());
            assertTrue(intro.isFinishing());
        } finally {
            // Reset in finally, so other tests see no newer version even when this one fails.
            AccountServer.setNewerVersion(null);
        }
    }

    @Test
    public void autoLoginRunsKbsSsoThenJoinOrHome() throws Exception {
        Application app = fresh();
        // A stored sign-in of account type 4, the type LoginActivityTest's sign-up records, with
        // auto-login on, so intro logs on by itself.
        new LoginDBManager(app).login(4, "1000001", "카카오 사용자", "", 1);
        LoginDBManager.setAutoLogin(app, true);
        KbsSsoManager sso = KbsSsoManager.getSingleInstance(app);
        sso.storeKbsLogon(KbsSsoManager.parseKbsLogon(StartSupport.kbsLogon("kbsviewer", "kbs1234")));
        // Kept to show below that intro replaces the stored logon.
        String encstr = sso.getKbsLogon().getEncstr();

        Intent next = started(Robolectric.buildActivity(IntroActivity.class).setup().get());
        assertEquals(AmRegistActivity.class.getName(), target(next));
        // Intro fetched a one-time code and stored a new logon, so encstr differs from before.
        assertNotNull(sso.getOneTimeCode().getOnetime_id());
        assertNotEquals(encstr, sso.getKbsLogon().getEncstr());

        String sessionId = TVUTState.getSessionId(app);
        // Joins with the session id intro obtained; the next intro run then goes to LoginActivity
        // and keeps that session.
        assertTrue(StartSupport.post("https://app.example/ws/amplaza/join.do?userType=for", sessionId,
                "nickname=viewer&agree=Y").contains("You have joined"));

        next = started(Robolectric.buildActivity(IntroActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), target(next));
        assertEquals(sessionId, TVUTState.getSessionId(app));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // LoginActivity built from intro's intent goes straight to HomeActivity.
        assertEquals(HomeActivity.class.getName(), target(shadowOf(login).getNextStartedActivity()));
    }

    @Test
    public void noNetworkShowsNetworkDialog() throws Exception {
        Application app = fresh();
        // Offline from the start, so intro shows the network alert instead of moving on.
        StartSupport.network(app, "off");
        Robolectric.buildActivity(IntroActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.intro_networkalertcontent), shadowOf(dialog).getMessage().toString());
    }

    private static AlertDialog title(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // contentEquals compares the wanted title with the dialog's CharSequence title; returning
        // null while no matching dialog shows keeps idleUntil waiting.
        return d != null && d.isShowing() && title.contentEquals(shadowOf(d).getTitle()) ? d : null;
    }
}
