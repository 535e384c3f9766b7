/*
 * Checks that MyPageActivity, under the Korean locale qualifier and with Wi-Fi reported through
 * StartSupport.network, loads the modify.do page into its web view. The URL is read from
 * Robolectric's record of the web view's last load.
 */
package kr.co.branetor.tvut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J10: my page shows the my-page web page, Korean or foreign by locale. */
@RunWith(RobolectricTestRunner.class)
public class MyPageActivityTest {
    @Test
    @Config(qualifiers = "ko")
    public void myPageLoadsItsPage() {
        StartSupport.network(RuntimeEnvironment.getApplication(), "wifi");
        MyPageActivity activity = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.fragment_home_webview);
        assertEquals("https://app-server.example/ws/amplaza/modify.do", shadowOf(web).getLastLoadedUrl());
    }
}
