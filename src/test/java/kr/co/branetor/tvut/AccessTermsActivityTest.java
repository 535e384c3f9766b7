package kr.co.branetor.tvut;

import static kr.co.branetor.tvut.StartSupport.fresh;
import static kr.co.branetor.tvut.StartSupport.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J2: the terms screen shows both pages; Next only after both boxes; the agreement is remembered. */
@RunWith(RobolectricTestRunner.class)
public class AccessTermsActivityTest {

    @Test
    public void nextOnlyAfterBothBoxes() throws Exception {
        Application app = fresh();
        AccessTermsActivity terms = Robolectric.buildActivity(AccessTermsActivity.class).setup().get();
        assertEquals("file:///android_asset/Terms_of_Use_en.html",
                shadowOf((WebView) terms.findViewById(R.id.accessterm_webview_accessterm)).getLastLoadedUrl());
        assertEquals("file:///android_asset/Privacy_Policy_en.html",
                shadowOf((WebView) terms.findViewById(R.id.accessterm_webview_user_data)).getLastLoadedUrl());

        Button next = terms.findViewById(R.id.accessterm_btn_next);
        terms.findViewById(R.id.accessterm_check_accessterm).performClick();
        assertFalse(next.isClickable());
        terms.findViewById(R.id.accessterm_check_userinfo).performClick();
        assertTrue(next.isClickable());

        next.performClick();
        assertEquals(LoginActivity.class.getName(), target(shadowOf(terms).getNextStartedActivity()));
        assertTrue(app.getSharedPreferences("KBSTVUTINTRO", Context.MODE_PRIVATE).getBoolean("AccessTermSkip", false));
    }
}
