/*
 * Checks that SettingActivity shows the app version and that its cellular-data and push switches
 * write to the database and come back flipped in a new activity. It also checks that the terms and
 * privacy rows load their HTML assets into the text WebView, and that the guide row starts
 * GuideActivity. The starting switch values are read first and every check is made against their
 * opposites, so the test holds whatever the database held. The ko qualifier runs it with Korean
 * resources.
 */
package kr.co.branetor.tvut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.branetor.tvut.util.TVUTDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** J13: switches persist, terms and privacy texts show, the guide opens, the version comes from the resources. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class SettingActivityTest {
    @Test
    public void switchesTextsGuideVersion() {
        Context ctx = RuntimeEnvironment.getApplication();
        TVUTDatabaseManager db = new TVUTDatabaseManager(ctx);
        // Read before the activity opens; the clicks below must store the opposite of these.
        boolean cellular = db.canUseCellularData();
        boolean push = db.canPush();

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With version V and release date D, the label reads "Ver. V - D".
        assertEquals("Ver. " + ctx.getString(R.string.app_version) + " - " + ctx.getString(R.string.app_release_date),
                ((TextView) activity.findViewById(R.id.setting_txt_app_version)).getText().toString());

        activity.findViewById(R.id.setting_use_cellular).performClick();
        activity.findViewById(R.id.setting_use_push).performClick();
        if (push) {   // turning push off asks first
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the main looper run any work the confirm left queued before the stored value is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A new TVUTDatabaseManager shows that the value was stored, not just shown.
        assertEquals(!cellular, new TVUTDatabaseManager(ctx).canUseCellularData());
        assertEquals(!push, new TVUTDatabaseManager(ctx).canPush());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // For example, cellular true before the click means it is now off, so the new activity
        // must show btn_off.
        assertEquals(cellular ? R.drawable.btn_off : R.drawable.btn_on, shadowOf(
                ((ImageView) again.findViewById(R.id.setting_use_cellular)).getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.setting_accessterm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView text = activity.findViewById(R.id.setting_txt_contents);
        assertEquals("file:///android_asset/Terms_of_Use.html", shadowOf(text).getLastLoadedUrl());
        // Back closes the terms text before the privacy row is clicked.
        activity.findViewById(R.id.top_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.setting_user_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        text = activity.findViewById(R.id.setting_txt_contents);
        assertEquals("file:///android_asset/Privacy_Policy.html", shadowOf(text).getLastLoadedUrl());
        activity.findViewById(R.id.top_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.setting_guide).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // notFirst is set, and settings stays open beneath the guide rather than finishing.
        assertTrue(guide.getBooleanExtra("notFirst", false));
        assertFalse(activity.isFinishing());
    }
}
