package kr.co.branetor.tvut;

import static kr.co.branetor.tvut.StartSupport.fresh;
import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.network.helper.UserInfoCheckHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4: the join screen shows the join page with the session cookie; submitting its form makes the user saved. */
@RunWith(RobolectricTestRunner.class)
public class AmRegistActivityTest {

    @Test
    public void joinPageWithCookieThenSaved() throws Exception {
        Application app = fresh();
        String sessionId = StartSupport.logon(null, null);

        AmRegistActivity join = Robolectric.buildActivity(AmRegistActivity.class).setup().get();
        String url = "https://app.example/ws/amplaza/join.do?userType=for";
        assertEquals(url, shadowOf((WebView) join.findViewById(R.id.fragment_home_webview)).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.contains("tvutSessionId=" + sessionId));

        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Cookie", cookie);
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("name=\"nickname\""));
        assertTrue(StartSupport.post(url, sessionId, "nickname=joiner&agree=Y").contains("joiner"));

        final Boolean[] saved = new Boolean[1];
        NetworkManager.getInstance(app).requestUserInfoCheck(new UserInfoCheckHelper.UserInfoCheckRequestListener() {
            public void onResponse(boolean result) { saved[0] = result; }
            public void onError(Exception exception) { throw new AssertionError(exception); }
        });
        assertTrue(idleUntil(() -> saved[0]));
    }
}
