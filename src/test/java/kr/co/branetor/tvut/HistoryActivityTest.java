/*
 * Drives the recognition result screen with built server answers so the app's database holds
 * history records, then opens HistoryActivity from MenuActivity and checks its rows, genre
 * buttons, popup menu, twitter sharing, place history, bookmarks and the per-genre trimming.
 * recognise turns one RECOGNISED row into an answer, parses it with TVUTMessageManager and runs
 * RecogResultActivity through its whole lifecycle, so records build up in call order and the
 * history lists them newest first. The helpers that read views (rows, shown) idle the main looper
 * first, so posted fragment commits and list updates have landed. The stub server starts once per
 * class, and every test begins online and signed in.
 */
package kr.co.branetor.tvut;

import static com.talsara.sns.twitter.TwitterSignInTest.submitAuthorizePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talsara.sns.WritePopupActivity;
import com.talsara.sns.twitter.TwitterManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kr.co.branetor.tvut.fragment.BookmarkFragment;
import kr.co.branetor.tvut.fragment.HistoryLBSFragment;
import kr.co.branetor.tvut.fragment.HomeFragment;
import kr.co.branetor.tvut.fragment.LBSItemFragment;
import kr.co.branetor.tvut.fragment.SNSFragment;
import kr.co.branetor.tvut.item.HistoryItem;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTMessageManager;
import kr.co.branetor.tvut.util.TVUTState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** J18 history, J19 place history, J20 bookmarks (side menu → HistoryActivity), and the genre and trimming rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko")
public class HistoryActivityTest {
    /** genre, title, channel, the entry the result screen showed. 예능F has channel "0", so the history skips it. */
    private static final String[][] RECOGNISED = {{"drama", "드라마A", "7", "url"}, {"sisa", "뉴스B", "9", "sns"},
            {"ent", "예능C", "11", "url"}, {"radio", "라디오D", "25", "sns"}, {"other", "기타E", "30", "url"},
            {"ent", "예능F", "0", "url"}};
    /**
     * One category with two places; every lbs popup entry uses it, so opening a place-history row
     * lists three rows: the category header, then 한우집 and 국수집.
     */
    private static final String PLACES = "[{\"name\":\"식당\",\"locations\":[{\"name\":\"한우집\",\"phone\":\"02-111\","
            + "\"address\":\"서울 여의도\",\"text\":\"촬영지\",\"image\":\"hanwoo.png\",\"latitude\":\"37.52\",\"longitude\":\"126.92\"},"
            + "{\"name\":\"국수집\",\"phone\":\"02-222\",\"address\":\"서울 마포\",\"text\":\"단골집\",\"image\":\"noodle.png\","
            + "\"latitude\":\"37.55\",\"longitude\":\"126.91\"}]}]";
    /**
     * The Robolectric application the activities run in, so the database and state written through
     * it are what HistoryActivity and TVUTDatabaseManager read back.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void up() throws Exception {
        // Started once for the whole class, not before each test.
        StubServer.start();
    }

    /** Online, and signed in to twitter (the sns entries and the share buttons need it). */
    @Before
    public void online() throws Exception {
        // Set before each test because the place-history test turns the network off, and the next
        // test must not start offline.
        StartSupport.network(ctx, "wifi");
        TwitterManager twitter = new TwitterManager(ctx, TwitterManager.TWITTER_CALLBACK_URL);
        // submitAuthorizePage signs in on the authorisation page as "viewer" and gives back the
        // callback URL; its oauth_verifier parameter completes the twitter sign-in.
        twitter.setOAuthVerifier(Uri.parse(submitAuthorizePage(twitter.getAuthorizationURL(), "viewer")).getQueryParameter("oauth_verifier"));
        TVUTState.setActivateTwitter(true);
    }

    /**
     * One recognition: the app reads the recognition server's answer (TVUTMessageManager) and RecogResultActivity
     * shows it, saving the record, the shown entry and the other LBS entries.
     */
    private void recognise(String genre, String title, String channel, String shown, boolean lbs) throws Exception {
        JSONArray popup = new JSONArray()
                .put(new JSONObject("{order:1,type:url,id:1}").put("name", title + " 홈").put("url", "https://mobile-home.example/" + title))
                .put(new JSONObject("{order:2,type:sns,id:2}").put("name", title + " 톡").put("imageName", title + ".png"));
        // Only recognitions made with lbs get this third entry; recogniseAll passes it just for
        // 예능C, so the place history lists only "예능C 맛집".
        if (lbs) popup.put(new JSONObject("{order:3,type:lbs,id:3}").put("name", title + " 맛집").put("category", new JSONArray(PLACES)));
        // Index 0 is the url entry and index 1 the sns entry, so a "sns" row such as 라디오D's
        // becomes the history row "라디오D 톡". Parsing the entry's text gives a separate object, so
        // startTime and endTime go into the mapping and not into popup.
        JSONObject mapping = new JSONObject(popup.getJSONObject(shown.equals("url") ? 0 : 1).toString()).put("startTime", 0).put("endTime", 3600);
        // The hashTag is "#" plus the title, which the share intent and the SNS fragment later
        // carry, e.g. "#뉴스B"; the session id differs per title.
        JSONObject answer = new JSONObject().put("method", "CORE").put("status", "1006100").put("sessionId", "S-" + title)
                .put("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()))
                .put("programInfo", new JSONObject().put("programId", title).put("title", title).put("genre", genre)
                        .put("channel", channel).put("hashTag", "#" + title).put("duration", 60).put("recogSpot", 10)
                        .put("homepage", "https://mobile-home.example/" + title)
                        .put("mainImage", "https://media.example/upload/program/" + title + ".png"))
                .put("popupMenu", popup).put("mapping", new JSONArray().put(mapping));
        TVUTMessageManager read = new TVUTMessageManager();
        // Read from UTF-8 bytes the way a reply body would be, so the Korean titles come through
        // as written.
        read.parseQueryData(answer.toString().getBytes(StandardCharsets.UTF_8));
        Intent result = new Intent(ctx, RecogResultActivity.class).putExtra("tvutData", read.getTVUTData())
                .putExtra("tvutMappingData", read.getTVUTMappingData());
        // Running the screen from setup through destroy gives it a full lifecycle, so whatever it
        // writes during that life is done before the next recognition builds another instance.
        Robolectric.buildActivity(RecogResultActivity.class, result).setup().pause().stop().destroy();
    }

    private void recogniseAll() throws Exception {
        // The array order is the recording order, so 드라마A is the oldest record and 예능F the newest.
        for (String[] p : RECOGNISED) recognise(p[0], p[1], p[2], p[3], p[1].equals("예능C"));
    }

    /** Clicks a side-menu row and returns the intent it starts. */
    private static Intent menu(int row) {
        // A new MenuActivity per call; the returned intent is fed to HistoryActivity either when
        // it is built or through newIntent on one already running.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
        // what this click started.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper, such as fragment transactions and adapter
        // refreshes, so the views read next show the latest state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(HistoryActivity a) {
        idle();
        // The fragment in activity_fragment_frame is the one on screen once those tasks have run.
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
    }

    private static TVUTInfoItem info(Fragment f) {
        // Screens opened from a history or bookmark row carry their TVUTInfoItem under "infoItem".
        return f.getArguments().getParcelable("infoItem");
    }

    /** The titles the list rows show. */
    private static List<String> rows(HistoryActivity a) {
        idle();
        ListView list = a.findViewById(R.id.fragment_history_listview);
        List<String> titles = new ArrayList<>();
        // Footer rows are left out of the count; each row is built fresh from the adapter with no
        // view to reuse, and its title text is read.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.history_list_textview_title)).getText().toString());
        }
        return titles;
    }

    private static ListView list(HistoryActivity a) {
        return a.findViewById(R.id.fragment_history_listview);
    }

    /** Opens the floating popup menu and picks the entry of that name. */
    private static void popup(HistoryActivity a, String name) {
        // Asserting visibility first makes a hidden button fail here rather than as a missing
        // entry below.
        assertEquals(View.VISIBLE, a.findViewById(R.id.popup_btn_menu).getVisibility());
        a.findViewById(R.id.popup_btn_menu).performClick();
        ListView popup = a.findViewById(R.id.home_list_popupmenu);
        assertEquals(View.VISIBLE, popup.getVisibility());
        for (int i = 0; i < popup.getCount(); i++) {
            // Entries are matched by menu name; the click passes no view and uses the position as
            // the id.
            if (((HistoryActivity.PopupMenu) popup.getItemAtPosition(i)).getMenuName().equals(name)) {
                popup.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no entry of that name is listed, so the failure names the entry.
        throw new AssertionError("no popup entry " + name);
    }

    @Test
    public void historyListsOpensWithOwnPopupAndShares() throws Exception {
        recogniseAll();
        Intent history = menu(R.id.menu_list_item_history);
        ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class, history).setup();
        HistoryActivity a = c.get();
        // Five rows, newest first, each showing the entry its result screen showed: 기타E was
        // recognised last and leads, 드라마A was first and ends the list.
        assertEquals(Arrays.asList("기타E 홈", "라디오D 톡", "예능C 홈", "뉴스B 톡", "드라마A 홈"), rows(a));

        // share a row on twitter
        View row = list(a).getAdapter().getView(1, null, list(a));
        // Position 1 is "라디오D 톡"; the share button opens the row's share layout, and only then is
        // its twitter button clicked.
        row.findViewById(R.id.history_btn_share).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.history_layout_share).getVisibility());
        row.findViewById(R.id.history_btn_share_twitter).performClick();
        Intent write = shadowOf(a).getNextStartedActivity();
        assertEquals(WritePopupActivity.class.getName(), write.getComponent().getClassName());
        // 0 is the snsType the twitter button passes; the other extras come from the record: its
        // hashtag, the shown entry's name and that entry's image URL.
        assertEquals(0, write.getIntExtra("snsType", -1));
        assertEquals("#라디오D", write.getStringExtra("hashTag"));
        assertEquals("라디오D 톡", write.getStringExtra("popupName"));
        assertEquals("https://media.example/upload/sns/라디오D.png", write.getStringExtra("imageUrl"));

        // a url entry, then its own programme's sns entry from the popup menu
        list(a).performItemClick(null, 2, 2);
        HomeFragment page = (HomeFragment) shown(a);
        assertEquals("https://mobile-home.example/예능C", page.getArguments().getString("url"));
        // The popup lists the entries of the programme on screen, so picking its sns entry opens a
        // screen whose info item carries 예능C's hashtag.
        popup(a, "예능C 톡");
        assertEquals("#예능C", info(shown(a)).programHashTag);

        // an sns entry, then its own programme's sns entry from the popup menu
        c.newIntent(menu(R.id.menu_list_item_history));
        rows(a);
        // Position 3 is "뉴스B 톡", an sns entry, so an SNSFragment opens directly.
        list(a).performItemClick(null, 3, 3);
        SNSFragment sns = (SNSFragment) shown(a);
        assertEquals("#뉴스B", info(sns).programHashTag);
        assertEquals("https://media.example/upload/sns/뉴스B.png", info(sns).infoImgUrl);
        popup(a, "뉴스B 톡");
        assertEquals("#뉴스B", info(shown(a)).programHashTag);
    }

    @Test
    public void genreButtonsListOnlyThatGenre() throws Exception {
        recogniseAll();
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class, menu(R.id.menu_list_item_history)).setup().get();
        // Buttons pair by index with the expected rows; the record genres map drama to dram, sisa
        // to docu, ent to ente, radio to radi and other to etc.
        int[] buttons = {R.id.history_btn_genre_dram, R.id.history_btn_genre_docu, R.id.history_btn_genre_ente,
                R.id.history_btn_genre_radi, R.id.history_btn_genre_etc, R.id.history_btn_genre_all};
        String[][] expected = {{"드라마A 홈"}, {"뉴스B 톡"}, {"예능C 홈"}, {"라디오D 톡"}, {"기타E 홈"},
                {"기타E 홈", "라디오D 톡", "예능C 홈", "뉴스B 톡", "드라마A 홈"}};
        // Clicked one after another on the same screen, each button replaces the filter rather
        // than narrowing it, so the last one, all, brings back all five rows.
        for (int i = 0; i < buttons.length; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals(Arrays.asList(expected[i]), rows(a));
        }
    }

    @Test
    public void placeHistoryOpensPlacesAndAPlace() throws Exception {
        recogniseAll();
        ActivityController<HistoryActivity> c =
                Robolectric.buildActivity(HistoryActivity.class, menu(R.id.menu_list_item_history)).setup();
        HistoryActivity a = c.get();
        // Offline before the place menu is chosen: the place history still opens with its own
        // title.
        StartSupport.network(ctx, "off");
        c.newIntent(menu(R.id.menu_list_item_location));   // from the side menu while on the history screen, offline
        assertTrue(shown(a) instanceof HistoryLBSFragment);
        assertEquals(a.getString(R.string.lbs_history_title), ((TextView) a.findViewById(R.id.top_tv_title)).getText().toString());
        // Once back online, a genre button is what fills the place list.
        StartSupport.network(ctx, "wifi");                  // back online, a genre button lists the places
        a.findViewById(R.id.history_btn_genre_all).performClick();
        // Only 예능C was recognised with lbs, so it is the one row.
        assertEquals(Arrays.asList("예능C 맛집"), rows(a));

        list(a).performItemClick(null, 0, 0);
        shown(a);
        ListView places = a.findViewById(R.id.fragment_lbs_listview);
        assertEquals(3, places.getCount());   // the category header and its two places
        // Position 2 is the second place, 국수집; position 0 is the category header.
        places.performItemClick(null, 2, 2);
        assertTrue(shown(a) instanceof LBSItemFragment);   // its fields: RecogResultActivityTest.placesByCategoryAndAPlace
    }

    /** Long press on a history row → BookmarkPopupActivity; picks the spinner position and the name, confirms. */
    private void bookmark(HistoryActivity a, int row, int genre, String name) {
        // The long-press listener is called directly with no view; row and id are both the list
        // position.
        list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, row, row);
        Intent save = shadowOf(a).getNextStartedActivity();
        assertEquals(BookmarkPopupActivity.class.getName(), save.getComponent().getClassName());
        // Built from the intent the history screen started, so it gets that row's data.
        BookmarkPopupActivity popup = Robolectric.buildActivity(BookmarkPopupActivity.class, save).setup().get();
        ((Spinner) popup.findViewById(R.id.bookmarkpopup_spiner)).setSelection(genre);
        // Lets any selection callback the spinner posts run before the name is typed, so the
        // chosen genre is in place when confirm is clicked.
        idle();
        ((EditText) popup.findViewById(R.id.bookmarkpopup_edittext)).setText(name);
        popup.findViewById(R.id.bookmarkpopup_btn_confirm).performClick();
        // Confirm finishes the popup; the bookmark listing later shows what it saved.
        assertTrue(popup.isFinishing());
    }

    @Test
    public void bookmarkSavedListedOpenedDeleted() throws Exception {
        recogniseAll();
        ActivityController<HistoryActivity> c =
                Robolectric.buildActivity(HistoryActivity.class, menu(R.id.menu_list_item_history)).setup();
        HistoryActivity a = c.get();
        // Idled first so the list is populated before the long presses.
        rows(a);
        bookmark(a, 2, 2, "주말 예능");        // 예능C 홈 as drama
        bookmark(a, 1, 3, "라디오D 톡");       // 라디오D 톡 as radio

        c.newIntent(menu(R.id.menu_list_item_bookmark));
        assertTrue(shown(a) instanceof BookmarkFragment);
        // Bookmarks list under the names given, the later save first.
        assertEquals(Arrays.asList("라디오D 톡", "주말 예능"), rows(a));
        // The bookmark keeps the sns entry's image URL.
        assertEquals("https://media.example/upload/sns/라디오D.png", ((HistoryItem) list(a).getItemAtPosition(0)).getImageUrl());
        // The filter goes by the genre picked in the popup, not the programme's: 예능C's record is
        // ent, yet it lists under drama.
        a.findViewById(R.id.history_btn_genre_dram).performClick();
        assertEquals(Arrays.asList("주말 예능"), rows(a));

        list(a).performItemClick(null, 0, 0);
        HomeFragment page = (HomeFragment) shown(a);
        assertEquals("https://mobile-home.example/예능C", page.getArguments().getString("url"));
        // The page's info item carries the bookmark name, not the entry name.
        assertEquals("주말 예능", info(page).infoName);
        popup(a, "예능C 톡");
        assertEquals("#예능C", info(shown(a)).programHashTag);

        c.newIntent(menu(R.id.menu_list_item_bookmark));
        rows(a);
        // Position 1 is "주말 예능"; a long press on a bookmark asks before deleting, and the positive
        // button confirms.
        list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("라디오D 톡"), rows(a));
        // Rebuilding the list reads the bookmarks again, so the deleted one must be gone from
        // storage too, as the database count below confirms.
        a.findViewById(R.id.history_btn_genre_all).performClick();   // the list built again stays without it
        assertEquals(Arrays.asList("라디오D 톡"), rows(a));
        assertEquals(1, new TVUTDatabaseManager(ctx).loadBookmarkItems().size());
    }

    @Test
    public void twentyOneResultsInOneGenreKeepTheNewestTwenty() throws Exception {
        // One ent record first, in another genre from the drama records that follow.
        recognise("ent", "예능", "11", "url", true);
        // Twenty-one drama records alternate the shown entry: odd i shows the sns entry, even i
        // the url entry, and all have lbs.
        for (int i = 1; i <= 21; i++) recognise("drama", "드라마" + i, "7", i % 2 == 0 ? "url" : "sns", true);
        TVUTDatabaseManager db = new TVUTDatabaseManager(ctx);
        db.loadDatabase();
        List<TVUTData> records = db.getTVUTDataList();   // newest first
        // All 22 records stay; trimming clears entries from a record, it does not delete the
        // record.
        assertEquals(22, records.size());
        for (TVUTData r : records) {
            // Only 드라마1, the oldest drama record, falls outside the newest twenty in its genre, so
            // it loses its shown and lbs entries; 예능 and 드라마2 to 드라마21 keep one of each. The title
            // is the assertion message, naming the failing record.
            boolean dropped = r.programTitle.equals("드라마1");
            assertEquals(r.programTitle, dropped ? 0 : 1, r.urlArray.size() + r.snsArray.size());
            assertEquals(r.programTitle, dropped ? 0 : 1, r.lbsArray.size());
        }
    }
}
