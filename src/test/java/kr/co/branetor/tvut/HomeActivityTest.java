/*
 * One test walks the home screen from a fresh application with a logged-on session. It stores two
 * page views for today and the main and popup page URLs, builds HomeActivity and checks that the
 * web view loads the main page, a RecogPopupActivity starts with the popup URL, and the account
 * server counts both views for the session. The same activity then takes a searchReceiveUrl
 * intent, routes links through its WebViewClient, starts RecogActivity from the page's JavaScript
 * bridge, shows an alert raised off the main thread, and leaves for Intro on the second Back. A
 * last HomeActivity, built after the end-of-today flag is set, starts no popup.
 */
package kr.co.branetor.tvut;

import static kr.co.branetor.tvut.StartSupport.fresh;
import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static kr.co.branetor.tvut.StartSupport.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.AccountServer;

/** J7: home shows the main page and the main popup, uploads page views, loads received URLs, starts the quiz
 *  recognition, and Back (twice) exits through Intro. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homePagePopupPageViewsQuizAndBack() throws Exception {
        Application app = fresh();
        String sessionId = StartSupport.logon(null, null);
        // Page views are keyed by the day as yyyyMMdd, the same key the account server is asked
        // about.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        TVUTDatabaseManager db = new TVUTDatabaseManager(app);
        db.addPageView(today);
        db.addPageView(today);
        TVUTState.setMainPage(app, "http://mobile-home.example/");
        TVUTState.setPopupPage("http://mobile-home.example/popup.html");

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        WebView web = home.findViewById(R.id.fragment_home_webview);
        assertEquals("http://mobile-home.example/", shadowOf(web).getLastLoadedUrl());
        Intent popup = shadowOf(home).getNextStartedActivity();
        assertEquals(RecogPopupActivity.class.getName(), target(popup));
        assertEquals("http://mobile-home.example/popup.html", popup.getStringExtra("url"));
        // Waits until the server reports both views for this session and day.
        idleUntil(() -> AccountServer.pageViews(sessionId, today) == 2);

        // newIntent reaches the running activity, which loads the received URL into the same web
        // view.
        controller.newIntent(new Intent(app, HomeActivity.class).putExtra("searchReceiveUrl", "http://mobile-home.example/found.html"));
        assertEquals("http://mobile-home.example/found.html", shadowOf(web).getLastLoadedUrl());

        // a link to another site opens in the browser, a programme page loads here; an app link starts as a browser's would
        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the app handles the URL itself: a link to another host starts a view intent
        // with that URL, while the main page's host returns false and loads in place.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.youtube.com/"));
        assertEquals("https://www.youtube.com/", shadowOf(home).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://mobile-home.example/program/P1001"));
        // An intent: URL is also handled by the app and starts an intent carrying the browsable
        // category.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://home#Intent;scheme=tvut;end"));
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));

        // The page's bridge is registered as "android"; its methods are called by reflection, with
        // setAccessible so a non-public bridge class still works.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        String[] quiz = {"returnAnswer", "3", "returnAnswerTrue", "1", "returnEventId", "ev7", "returnUrlValue", "https://recog.example/q"};
        // quiz holds method-name and value pairs, so the loop steps by two; once all four are set,
        // RecogActivity has been started with them as extras.
        for (int i = 0; i < quiz.length; i += 2) {
            Method m = bridge.getClass().getMethod(quiz[i], String.class);
            m.setAccessible(true);
            m.invoke(bridge, quiz[i + 1]);
        }
        Intent recog = StartSupport.started(home);
        assertEquals(RecogActivity.class.getName(), target(recog));
        assertEquals("3", recog.getStringExtra("answer"));
        assertEquals("1", recog.getStringExtra("trueAnswer"));
        assertEquals("ev7", recog.getStringExtra("eventId"));
        assertEquals("https://recog.example/q", recog.getStringExtra("requestUrl"));

        // the page's android.alert comes on the bridge thread
        Method alert = bridge.getClass().getMethod("alert", String.class);
        alert.setAccessible(true);
        // alert is called on its own thread and joined; the dialog appears only after main-looper
        // work runs, hence the wait below.
        Thread bridgeThread = new Thread(() -> {
            try {
                alert.invoke(bridge, "quiz closed");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The first Back starts nothing; the second starts IntroActivity asking it to finish.
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), target(exit));
        assertTrue(exit.getBooleanExtra(IntroActivity.EXTRA_KEY_FINISH, false));

        // With the end-of-today flag set, a new home screen starts no popup activity.
        db.setEndOfTodayPopupShow();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
