/*
 * Checks the slide-in menu reached from SettingActivity. The menu button must start MenuActivity
 * with the slide_in_right enter animation. Each entry of a fresh MenuActivity, built from that
 * same intent, must start its screen exactly once. The entries and targets arrays are parallel by
 * index, and a null target means the entry starts nothing. The studio entry must carry its url and
 * the STUDIO type; every other entry, the title included, must finish the menu.
 */
package kr.co.branetor.tvut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J8: the menu button slides the menu in; each menu entry opens its screen and the menu closes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class MenuActivityTest {
    @Test
    public void menuOpensEachTargetAndCloses() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.top_btn_menu).performClick();
        // This recorded intent is reused to build each MenuActivity, so the menu receives what the
        // button gave it.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(R.anim.slide_in_right, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());

        // History and location both lead to HistoryActivity, and menu_title is paired with null.
        int[] entries = {R.id.menu_list_item_history, R.id.menu_list_item_location, R.id.menu_list_item_notice,
                R.id.menu_list_item_mypage, R.id.menu_list_item_login_info, R.id.menu_list_item_setting,
                R.id.menu_list_item_studio, R.id.menu_title};
        Class<?>[] targets = {HistoryActivity.class, HistoryActivity.class, NoticeActivity.class, MyPageActivity.class,
                LoginInfoActivity.class, SettingActivity.class, CommonWebViewActivity.class, null};
        for (int i = 0; i < entries.length; i++) {
            // A new menu is built for each entry because a click may finish the previous one.
            MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, open).setup().get();
            menu.findViewById(entries[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            if (targets[i] == null) {
                assertNull(next);
            } else {
                assertEquals(targets[i].getName(), next.getComponent().getClassName());
                // A second started activity here would mean the menu had also started itself
                // again.
                assertNull("the menu must not open itself again", shadowOf(menu).getNextStartedActivity());
            }
            // The studio entry opens a web view; the test checks its extras but does not require
            // the menu to finish.
            if (targets[i] == CommonWebViewActivity.class) {
                assertEquals("https://studio.example/ws/interactive/studio.do", next.getStringExtra("url"));
                assertEquals(CommonWebViewActivity.Type.STUDIO, next.getSerializableExtra("type"));
            } else {
                assertTrue(menu.isFinishing());
            }
        }
    }
}
