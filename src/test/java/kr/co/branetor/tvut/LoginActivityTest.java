/*
 * Three tests drive LoginActivity's buttons from a fresh application and check the screen each
 * starts. Skip logs on anonymously and starts AmRegistActivity until the session has joined, then
 * starts HomeActivity with the same session. The Kakao button goes through the sign-up activity to
 * LoginResultActivity, which shows the stored main user and turns on auto-login when entered; the
 * SSO button opens its page without keeping it in history.
 */
package kr.co.branetor.tvut;

import static kr.co.branetor.tvut.StartSupport.fresh;
import static kr.co.branetor.tvut.StartSupport.started;
import static kr.co.branetor.tvut.StartSupport.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.talsara.sns.LoginDBManager;
import com.talsara.sns.kakaotalk.KakaoTalkSignupActivity;
import com.talsara.sns.kbs.KbsActivity;

import kr.co.branetor.tvut.util.TVUTState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3: the login screen: Skip (anonymous logon, join, home), Kakao and KBS sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void skipLogsOnThenJoinThenHome() throws Exception {
        Application app = fresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_skip).performClick();
        // No join yet, so Skip ends at AmRegistActivity.
        assertEquals(AmRegistActivity.class.getName(), target(started(login)));

        String sessionId = TVUTState.getSessionId(app);
        // Joins with the session Skip obtained; the second Skip then goes home and keeps the same
        // session id.
        StartSupport.post("https://app.example/ws/amplaza/join.do?userType=for", sessionId, "nickname=skipper&agree=Y");

        login.findViewById(R.id.login_btn_skip).performClick();
        assertEquals(HomeActivity.class.getName(), target(started(login)));
        assertEquals(sessionId, TVUTState.getSessionId(app));
    }

    @Test
    public void kakaoReachesResultAndEnters() throws Exception {
        Application app = fresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_kakao).performClick();
        Intent next = started(login);
        assertEquals(KakaoTalkSignupActivity.class.getName(), target(next));

        // The sign-up activity, built from the login screen's intent, starts LoginResultActivity
        // with snsType 4, the account type also stored for the main user.
        next = started(Robolectric.buildActivity(KakaoTalkSignupActivity.class, next).setup().get());
        assertEquals(LoginResultActivity.class.getName(), target(next));
        assertEquals(4, next.getIntExtra("snsType", 0));
        LoginDBManager.SNSUser main = new LoginDBManager(app).getMainUserData();
        assertEquals(4, main.getAccountType());

        LoginResultActivity result = Robolectric.buildActivity(LoginResultActivity.class, next).setup().get();
        // The result screen shows the stored main user's name.
        assertEquals(main.getUserName(), ((TextView) result.findViewById(R.id.loginResult_txt_UserName)).getText().toString());
        result.findViewById(R.id.loginResult_btn_enter).performClick();
        assertEquals(AmRegistActivity.class.getName(), target(started(result)));
        // Entering also turns auto-login on.
        assertTrue(LoginDBManager.checkAutoLogIn(app));
    }

    @Test
    public void kbsButtonOpensTheSsoPage() throws Exception {
        fresh();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_kbs).performClick();
        Intent kbs = shadowOf(login).getNextStartedActivity();
        assertEquals(KbsActivity.class.getName(), target(kbs));
        // FLAG_ACTIVITY_NO_HISTORY keeps the SSO page out of the back stack once it is left.
        assertNotEquals(0, kbs.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
    }
}
