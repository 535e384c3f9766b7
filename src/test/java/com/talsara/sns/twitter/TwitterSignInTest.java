package com.talsara.sns.twitter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.talsara.sns.LoginDBManager;

import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.branetor.tvut.AmRegistActivity;
import kr.co.branetor.tvut.LoginResultActivity;
import kr.co.branetor.tvut.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** J3, Twitter: TwitterActivity's OAuth page -> LoginResultActivity shows the account -> Enter logs on. */
@RunWith(RobolectricTestRunner.class)
public class TwitterSignInTest {
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start();
    }

    /** What a person does on Twitter's authorize page: types a user name, submits; returns where the page goes. */
    public static String submitAuthorizePage(String authUrl, String screenName) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(authUrl).openConnection();
        assertTrue(new String(page.getInputStream().readAllBytes(), UTF_8).contains("name=\"screen_name\""));
        HttpURLConnection form = (HttpURLConnection) new URL(authUrl.substring(0, authUrl.indexOf('?'))).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write(("oauth_token=" + Uri.parse(authUrl).getQueryParameter("oauth_token")
                + "&screen_name=" + screenName + "&password=pw").getBytes(UTF_8));
        assertEquals(302, form.getResponseCode());
        return form.getHeaderField("Location");
    }

    @Test
    public void twitterSignInShowsAccountAndEnters() throws Exception {
        ActivityController<TwitterActivity> twitter = Robolectric.buildActivity(TwitterActivity.class).setup();
        WebView web = twitter.get().findViewById(R.id.twitter_webview);
        String callback = submitAuthorizePage(idleUntil(() -> shadowOf(web).getLastLoadedUrl()), "signin_user");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        Intent next = shadowOf(twitter.get()).getNextStartedActivity();
        assertEquals(LoginResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("snsType", 0));
        assertTrue(twitter.get().isFinishing());

        // the network fails while the app fetches the access token: the sign-in ends with no account shown
        StubServer.stop();
        try {
            LoginResultActivity failed = Robolectric.buildActivity(LoginResultActivity.class, next).setup().get();
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("", ((TextView) failed.findViewById(R.id.loginResult_txt_UserName)).getText().toString());
        } finally {
            StubServer.start();
        }

        LoginResultActivity result = Robolectric.buildActivity(LoginResultActivity.class, next).setup().get();
        TextView name = result.findViewById(R.id.loginResult_txt_UserName);
        idleUntil(() -> "signin_user".contentEquals(name.getText()));
        result.findViewById(R.id.loginResult_btn_enter).performClick();
        // a Twitter account that has not joined yet: the join page
        assertEquals(AmRegistActivity.class.getName(),
                idleUntil(() -> shadowOf(result).getNextStartedActivity()).getComponent().getClassName());
        LoginDBManager.SNSUser main = new LoginDBManager(result).getMainUserData();
        assertEquals(3, main.getAccountType());
        assertEquals("signin_user", main.getUserID());
    }
}
