/*
 * Checks NoticeActivity's two sources of notices: rows saved earlier through
 * TVUTDatabaseManager.saveNotice, and the getNotice.do list served by StubServer. With the server
 * down, the cached rows must show with a short date and an error dialog, and a screen closed while
 * its request hangs must stay closed. With the server up, the notice with the highest no in
 * notices.json must come first and expand on click, and the list must be saved back with its full
 * dates.
 */
package kr.co.branetor.tvut;

import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.tvut.item.NoticeItem;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** J9: notices show from the cache (with their dates), then from getNotice.do; a row expands. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {
    /**
     * Started once for the class; the test stops and restarts it itself.
     */
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cachedThenServerNoticesRowExpands() throws Exception {
        StartSupport.network(RuntimeEnvironment.getApplication(), "wifi");
        Context ctx = RuntimeEnvironment.getApplication();
        NoticeItem cached = new NoticeItem();
        cached.setNo(1);
        // The date is stored in full form and the row is expected to show it as year.month.day in
        // two digits each, so this becomes 15.03.02.
        cached.setRegDate("2015-03-02 10:00:00.0");
        cached.setTitle("cached notice");
        cached.setText("from an earlier visit");
        new TVUTDatabaseManager(ctx).saveNotice(new ArrayList<>(List.of(cached)));

        // server down: the cached notices, with their dates, and the server dialog; a screen left before the error stays closed
        StubServer.stop();
        try {
            try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
                ActivityController<NoticeActivity> left = Robolectric.buildActivity(NoticeActivity.class).setup();
                Socket request = silent.accept();          // the request hangs ...
                left.pause().stop().destroy();             // ... the person leaves ...
                request.close();                           // ... then it fails
            }
            // This second screen is built after the listener is closed, so its request fails; it
            // must show the cached list together with the dialog.
            NoticeActivity offline = Robolectric.buildActivity(NoticeActivity.class).setup().get();
            // idleUntil keeps running the looper until the latest alert dialog is non-null.
            idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog());
            ListView list = offline.findViewById(R.id.notice_listview);
            assertEquals(View.VISIBLE, list.getVisibility());
            // getView builds the first row directly from the adapter, without waiting for a layout
            // pass.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("cached notice", text(row, R.id.notice_item_title));
            assertEquals("15.03.02", text(row, R.id.notice_item_date));
        } finally {
            StubServer.start();
        }

        // server up: its list, newest first, saved with its dates; a row expands
        JsonObject newest = null;
        // Picks the notice with the largest no, which the screen is expected to show at the top.
        for (JsonElement e : JsonParser.parseString(StubServer.data("notices.json")).getAsJsonArray()) {
            if (newest == null || e.getAsJsonObject().get("no").getAsInt() > newest.get("no").getAsInt()) newest = e.getAsJsonObject();
        }
        String title = newest.get("title").getAsString();
        NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.notice_listview);
        // The server list has replaced the cached one once the adapter's first item carries the
        // newest title.
        idleUntil(() -> title.equals(((NoticeItem) list.getAdapter().getItem(0)).getTitle()));
        // getChildAt returns null until the list has been laid out, so this waits for a real row
        // whose click listener is bound.
        View first = idleUntil(() -> list.getChildAt(0));
        assertEquals(title, text(first, R.id.notice_item_title));
        // The content is collapsed until the row is clicked.
        assertEquals(View.GONE, first.findViewById(R.id.notice_item_content).getVisibility());
        first.findViewById(R.id.notice_item).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.notice_item_content).getVisibility());
        assertEquals(newest.get("text").getAsString(), text(first, R.id.notice_item_content_text));
        // The saved list's first entry must keep the server's regDate string unchanged.
        assertEquals(newest.get("regDate").getAsString(), new TVUTDatabaseManager(ctx).loadNoticeList().get(0).getRegDate());
    }
}
