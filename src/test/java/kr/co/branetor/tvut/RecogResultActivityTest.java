/*
 * Checks RecogResultActivity and the recognition clients beneath it against StubServer's
 * catalogue. The recognised helper builds a real query with TVUTMessageManager from Catalogue.dna,
 * posts it with DNAConfirmRequest, and turns the handler's Bundle into the activity's intent. The
 * open helper starts the screen, and shown reads the fragment in activity_fragment_frame after
 * draining the main looper. Tests compare the screen with the catalogue: title, history row, popup
 * menu order and entries, live mapping changes over real time, the radio play list, and the place
 * list and detail. SSEAgent and HttpRequestor are also exercised on their own. Whatever screen a
 * test leaves in the field is destroyed by down, which also turns the Twitter flag off again.
 */
package kr.co.branetor.tvut;

import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.talsara.dna.DNAConfirmRequest;
import com.talsara.slink.sse.HttpRequestor;
import com.talsara.slink.sse.OnEventListener;
import com.talsara.slink.sse.SSEAgent;
import com.talsara.slink.sse.vo.SSEDataBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kr.co.branetor.tvut.adapter.RadioAdapter;
import kr.co.branetor.tvut.fragment.HomeFragment;
import kr.co.branetor.tvut.fragment.LBSFragment;
import kr.co.branetor.tvut.fragment.LBSItemFragment;
import kr.co.branetor.tvut.fragment.RadioFragment;
import kr.co.branetor.tvut.fragment.SNSFragment;
import kr.co.branetor.tvut.item.RadioItem;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTMessageManager;
import kr.co.branetor.tvut.util.TVUTState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Catalogue;
import stub.StubServer;

/** J15 result screen (title, history, popup menu, popup page, live content, radio) and J17 places, from real recognitions and one written answer. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)    // the JDK's TLS of the stand-in server fails on Conscrypt's EC parameters
public class RecogResultActivityTest {
    /**
     * The application context used by the helpers for database, request and parsing calls.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The screen a test opened most recently; open overwrites it, so a test that opens twice
     * destroys the first screen itself, and a test that destroys it early sets the field to null
     * so down skips it.
     */
    private ActivityController<RecogResultActivity> screen;

    @BeforeClass
    public static void up() throws Exception {
        StubServer.start();
    }

    /**
     * Destroying the screen stops its live updates and threads before the next test; the Twitter
     * flag is reset because one test turns it on.
     */
    @After
    public void down() {
        if (screen != null) screen.pause().stop().destroy();
        TVUTState.setActivateTwitter(false);
    }

    /**
     * The TV plays the programme from the second on; the app's engine fingerprints 3 s of it, DNAConfirmRequest posts
     * recogContent.do and the answer becomes RecogResultActivity's intent, as RecogFragment makes it.
     */
    private Intent recognised(String programmeId, int second) throws Exception {
        // Wi-Fi is reported before the request is sent.
        StartSupport.network(RuntimeEnvironment.getApplication(), "wifi");
        TVUTMessageManager query = new TVUTMessageManager();
        query.setUserAgent("Android;app1.0.1");
        query.setMethod("CORE");
        query.setTimeStamp(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date()));
        // The fingerprint covers 3 s of the programme, starting at the given second.
        query.setDnaQuery(Catalogue.dna(Catalogue.get(programmeId), second, 3, 10));

        // A one-element array lets the anonymous handler pass the Bundle back to this method.
        Bundle[] answer = new Bundle[1];
        DNAConfirmRequest request = new DNAConfirmRequest(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.getData();
            }
        }, query.generateQueryData(ctx), "https://recog.example/ws/interface/recogContent.do");
        request.setContext(ctx);
        request.start();
        // join waits for the request thread to end, but the message it posted to the handler is
        // only delivered when the main looper runs, so answer[0] is filled by the idle that
        // follows.
        request.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1006100, answer[0].getLong("status"));
        Intent intent = new Intent(ctx, RecogResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both parcelables are copied from the answer Bundle under the same keys the activity
        // reads.
        intent.putExtra("tvutData", (TVUTData) answer[0].getParcelable("tvutData"));
        intent.putExtra("tvutMappingData", (android.os.Parcelable) answer[0].getParcelable("tvutMappingData"));
        return intent;
    }

    private RecogResultActivity open(Intent intent) {
        // setup runs the whole lifecycle; the idle then lets posted fragment transactions and
        // handlers run before the screen is returned.
        screen = Robolectric.buildActivity(RecogResultActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /**
     * The looper is drained first so that pending fragment commits are applied before the lookup.
     */
    private static Fragment shown(RecogResultActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_frame);
    }

    private static String text(RecogResultActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The programme's timed entry (mapping or manual info) of a type, as the catalogue has it. */
    private static JsonObject timed(JsonArray list, String type) {
        // Returns the first entry whose type matches, or null when there is none.
        for (JsonElement e : list) if (e.getAsJsonObject().get("type").getAsString().equals(type)) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void titleHistoryPopupMenuAndItsEntries() throws Exception {
        Catalogue.Programme p = Catalogue.get("P1003");                  // popup menu: url, lbs, sns
        // At second 10 the first mapping entry's page is expected to be the one shown.
        RecogResultActivity a = open(recognised(p.id, 10));
        assertEquals(p.title, text(a, R.id.recogresult_txtview_title));
        assertEquals(p.mapping.get(0).getAsJsonObject().get("url").getAsString(), shown(a).getArguments().getString("url"));

        // Both top buttons are expected to start another screen: search, then the comment web
        // view.
        a.findViewById(R.id.top_btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.top_btn_my_comment).performClick();
        assertEquals(CommonWebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        TVUTDatabaseManager db = new TVUTDatabaseManager(ctx);
        // loadDatabase fills the list that getTVUTDataList returns; the recognition must have left
        // a history row for the programme, and the last matching row is the one checked.
        db.loadDatabase();
        TVUTData saved = null;
        for (TVUTData d : db.getTVUTDataList()) if (p.id.equals(d.programId)) saved = d;
        assertEquals(p.title, saved.programTitle);
        assertEquals(p.genre, saved.programGenre);

        ListView menu = a.findViewById(R.id.recogresult_popupmenu);
        List<JsonObject> byOrder = new ArrayList<>();
        for (JsonElement e : p.popupMenu) byOrder.add(e.getAsJsonObject());
        // The menu must list entries in ascending order; the catalogue has to give url, lbs, sns
        // in that order, because the positions 0 to 2 clicked below rely on it.
        byOrder.sort(Comparator.comparingInt(e -> e.get("order").getAsInt()));
        assertEquals(List.of("url", "lbs", "sns"), byOrder.stream().map(e -> e.get("type").getAsString()).collect(Collectors.toList()));
        assertEquals(byOrder.size(), menu.getCount());
        for (int i = 0; i < byOrder.size(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(byOrder.get(i).get("name").getAsString(), ((TextView) row.findViewById(R.id.popupmenu_name)).getText().toString());
        }

        menu.performItemClick(null, 1, 1);
        assertTrue(shown(a) instanceof LBSFragment);
        int rows = 0;
        // The list shows one header per category plus one row per location; for example, two
        // categories with 3 and 2 locations make 2 + 5 = 7 rows.
        for (JsonElement c : byOrder.get(1).getAsJsonArray("category")) rows += 1 + c.getAsJsonObject().getAsJsonArray("locations").size();
        assertEquals(rows, ((ListView) a.findViewById(R.id.fragment_lbs_listview)).getCount());
        menu.performItemClick(null, 0, 0);
        assertEquals(byOrder.get(0).get("url").getAsString(), shown(a).getArguments().getString("url"));
        menu.performItemClick(null, 2, 2);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // Without a linked Twitter account, the sns entry shows a login dialog instead of opening
        // its page.
        assertTrue(login.isShowing());                                 // no Twitter account yet
        login.dismiss();
        // With the flag set, the same entry opens SNSFragment, which carries the entry's name and
        // the programme's hash tag.
        TVUTState.setActivateTwitter(true);
        menu.performItemClick(null, 2, 2);
        assertTrue(shown(a) instanceof SNSFragment);
        TVUTInfoItem sns = shown(a).getArguments().getParcelable("infoItem");
        assertEquals(byOrder.get(2).get("name").getAsString(), sns.infoName);
        assertEquals(p.hashTag, sns.programHashTag);

        // Destroyed here because the open below overwrites the screen field.
        screen.pause().stop().destroy();
        Catalogue.Programme withPopup = Catalogue.get("P1001");
        // P1001's programme info has a popupUrl, so opening its result immediately starts
        // RecogPopupActivity with that url.
        Intent popup = shadowOf(open(recognised(withPopup.id, 10))).getNextStartedActivity();
        assertEquals(RecogPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(withPopup.programInfo.get("popupUrl").getAsString(), popup.getStringExtra("url"));
    }

    @Test
    public void liveContentFollowsTheMappingAndResumesAfterAPause() throws Exception {
        Catalogue.Programme p = Catalogue.get("P1002");                 // its first two mappings are pages
        JsonObject first = p.mapping.get(0).getAsJsonObject(), next = p.mapping.get(1).getAsJsonObject();
        // The second mapping entry's start second; recognising 7 s earlier puts the spot shortly
        // before that change.
        int change = next.get("startTime").getAsInt();
        Intent intent = recognised(p.id, change - 7);
        int spot = ((TVUTData) intent.getParcelableExtra("tvutData")).programRecogSpot;
        // The spot must still lie before the change, or the first page could never be shown.
        assertTrue(spot < change);
        long start = System.currentTimeMillis();
        RecogResultActivity a = open(intent);
        assertEquals(first.get("url").getAsString(), shown(a).getArguments().getString("url"));

        // a touch on the content pauses the live updates: the change does not come
        a.findViewById(R.id.recogresult_touch_plane).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Waits in real time until 4 s past the moment the change would have come; for example,
        // spot 93 and change 100 wait (100 - 93 + 4) * 1000 = 11000 ms from start.
        for (long until = start + (change - spot + 4) * 1000L; System.currentTimeMillis() < until; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(first.get("url").getAsString(), shown(a).getArguments().getString("url"));

        // a tap on the programme title resumes them
        a.findViewById(R.id.recogresult_txtview_title).performClick();
        // After the title tap, the next mapping entry's page must appear in a HomeFragment.
        idleUntil(() -> next.get("url").getAsString().equals(shown(a).getArguments().getString("url")));
        assertTrue(shown(a) instanceof HomeFragment);

        // a second recognition on the screen (no login session kept): its live updates come too
        TVUTState.deleteSessionId(ctx);
        int swaps = a.getSupportFragmentManager().getBackStackEntryCount();   // each live update is one
        // The new recognition at second 10 arrives through newIntent; its live update must add a
        // back stack entry and bring back the first mapping's page.
        screen.newIntent(recognised(p.id, 10));
        idleUntil(() -> a.getSupportFragmentManager().getBackStackEntryCount() > swaps);
        assertEquals(first.get("url").getAsString(), shown(a).getArguments().getString("url"));
    }

    @Test
    public void liveUpdateOfAPlaceWithoutCoordinatesThenTheEnd() throws Exception {
        Catalogue.Programme p = Catalogue.get("P1003");
        // Recognises 10 s into the lbs mapping entry so that the live stream carries the place.
        Intent intent = recognised(p.id, timed(p.mapping, "lbs").get("startTime").getAsInt() + 10);
        TVUTData data = intent.getParcelableExtra("tvutData");
        JsonObject place = timed(p.mapping, "lbs").getAsJsonArray("category").get(0).getAsJsonObject()
                .getAsJsonArray("locations").get(0).getAsJsonObject();
        String latitude = place.get("latitude").getAsString();
        // The catalogue object is changed in place while the request runs; the finally restores
        // the latitude so other tests see the original value.
        place.addProperty("latitude", "");                              // not known
        List<SSEDataBody> events = new CopyOnWriteArrayList<>();
        AtomicInteger done = new AtomicInteger();
        // SSEAgent is driven directly with the recognition's session, duration and spot; the
        // listener collects events and counts calls to onDone.
        SSEAgent agent = new SSEAgent("https://service.example/ws/interface/contentInfo.do", data.sessionId,
                data.programDuration, data.programRecogSpot, new OnEventListener() {
            @Override public void onEvent(SSEDataBody body) { events.add(body); }
            @Override public void onEmptyEvent() {}
            @Override public void onDone() { done.incrementAndGet(); }
            @Override public void onTimeCheck() {}
            @Override public void onError(Exception ex) {}
        });
        agent.setContext(ctx);
        try {
            agent.start();
            // Waits up to 5 s for the first event.
            for (long end = System.currentTimeMillis() + 5000; events.isEmpty() && System.currentTimeMillis() < end; ) Thread.sleep(50);
        } finally {
            place.addProperty("latitude", latitude);
        }
        // setActive(false) ends the agent's loop and join waits for it; after that, onDone must
        // have been called exactly once.
        agent.setActive(false);
        agent.join();
        // The event must keep the place even though its latitude is empty.
        assertEquals(place.get("name").getAsString(), events.get(0).getMappingData().getTvutLBS().lbsItems.itemArray.get(0).locationName);
        assertEquals(1, done.get());
    }

    @Test
    public void postSendsItsData() throws Exception {
        HttpRequestor post = new HttpRequestor("https://recog.example/ws/interface/recogContent.do", HttpRequestor.HTTP_POST);
        // The fingerprint is sent as Base64 inside a JSON body.
        post.setRequestData(("{\"dnaQuery\":\"" + java.util.Base64.getEncoder().encodeToString(Catalogue.dna(Catalogue.get("P1001"), 10, 3, 10)) + "\"}").getBytes());
        assertEquals(200, post.request());
        assertTrue(new String(post.getResponseBody()).contains("\"status\":\"1006100\""));
    }

    @Test
    public void radioNowPlayingAndPlayList() throws Exception {
        RecogResultActivity a = open(recognised("P1004", 10));          // channel 25
        TextView nowPlaying = a.findViewById(R.id.recogresult_radio_txt);
        // the play list, and the first live update (which replaces whatever is shown)
        idleUntil(() -> !nowPlaying.getText().toString().isEmpty() && a.getSupportFragmentManager().getBackStackEntryCount() > 0);

        a.findViewById(R.id.recogresult_radio_btn).performClick();
        assertEquals(RadioFragment.class, shown(a).getClass());
        ArrayList<RadioItem> songs = shown(a).getArguments().getParcelableArrayList("radioItems");
        // The now-playing text starts with the first song's title and artist, joined by " - ", and
        // may continue after that.
        String first = songs.get(0).getTitle() + " - " + songs.get(0).getArtist();
        assertTrue(nowPlaying.getText().toString().startsWith(first));
        assertEquals(first, text(a, R.id.fragment_radio_now_play_txtview));
        assertTrue(songs.size() > 1);
        // An adapter built separately with one song must leave the list on screen unchanged, still
        // holding the whole play list.
        new RadioAdapter(a, R.layout.radio_list_item_layout, new ArrayList<>(songs.subList(0, 1)));  // another play list
        assertEquals(songs.size(), ((ListView) a.findViewById(R.id.fragment_radio_listview)).getAdapter().getCount());
    }

    @Test
    public void resultWithoutChannel() throws Exception {
        Intent intent = recognised("P1002", 10);
        TVUTData data = intent.getParcelableExtra("tvutData");
        // Without a channel, the screen must still show the title and keep the radio bar hidden.
        data.programChannel = null;
        intent.putExtra("tvutData", data);
        RecogResultActivity a = open(intent);
        assertEquals(data.programTitle, text(a, R.id.recogresult_txtview_title));
        screen.newIntent(intent);
        // Back pops the first live update's page and the radio bar stays hidden
        idleUntil(() -> a.getSupportFragmentManager().getBackStackEntryCount() > 0);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.recogresult_radio_layout).getVisibility());
    }

    @Test
    public void placesByCategoryAndAPlace() throws Exception {
        Catalogue.Programme p = Catalogue.get("P1003");
        JsonObject places = timed(p.mapping, "lbs");
        int second = places.get("startTime").getAsInt() + 10;
        // No manual info applies 30 s after the recognised second, so nothing replaces the places
        // page while the test runs.
        assertNull(p.at(p.manualInfo, second + 30));
        RecogResultActivity a = open(recognised(p.id, second));        // the mapping shows the places then
        assertTrue(shown(a) instanceof LBSFragment);
        JsonObject category = places.getAsJsonArray("category").get(0).getAsJsonObject();
        JsonObject place = category.getAsJsonArray("locations").get(0).getAsJsonObject();
        ListView list = a.findViewById(R.id.fragment_lbs_listview);
        assertEquals(category.get("name").getAsString(), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lbs_list_header_textview)).getText().toString());
        assertEquals(place.get("name").getAsString(), ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.lbs_list_textview_title)).getText().toString());

        list.performItemClick(null, 0, 0);                              // a header opens nothing
        assertTrue(shown(a) instanceof LBSFragment);
        // The threads alive before the place opens; only NetworkDispatcher threads started after
        // this point are checked once the screen is gone.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        list.performItemClick(null, 1, 1);
        assertTrue(shown(a) instanceof LBSItemFragment);
        assertEquals(place.get("name").getAsString(), text(a, R.id.lbs_item_txt_name));
        assertEquals(place.get("phone").getAsString(), text(a, R.id.lbs_item_txt_phone));
        assertEquals(place.get("address").getAsString(), text(a, R.id.lbs_item_txt_address));
        assertEquals(place.get("text").getAsString(), text(a, R.id.lbs_item_txt_info));
        // The coordinates are shown as parsed floats joined by a comma and a space; for example,
        // "37.5" and "127.0" show as "37.5, 127.0".
        assertEquals(Float.parseFloat(place.get("latitude").getAsString()) + ", " + Float.parseFloat(place.get("longitude").getAsString()),
                text(a, R.id.lbs_item_txt_location));
        ImageView image = a.findViewById(R.id.lbs_item_image);
        assertNotNull(StartSupport.idleUntil(image::getDrawable));   // laid out (the clock moving on), then loaded

        screen.pause().stop().destroy();                               // leaving ends the threads that loaded the image
        screen = null;
        // Each new NetworkDispatcher thread gets up to 2 s to end.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (running.contains(t) || !(t instanceof NetworkDispatcher)) continue;
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void aPlaceWithoutCoordinatesKeepsTheAnswer() throws Exception {
        // A written answer with one lbs entry whose only place has empty coordinates; the same
        // entry serves as both the popup menu and the mapping.
        String lbs = "{\"type\":\"lbs\",\"order\":1,\"startTime\":0,\"id\":\"3\",\"name\":\"맛집\",\"category\":[{\"name\":\"한식\","
                + "\"locations\":[{\"name\":\"국밥\",\"longitude\":\"\",\"latitude\":\"\"}]}]}";
        TVUTMessageManager answer = new TVUTMessageManager();
        // Parsing must not drop the place: both the result data and the mapping data must still
        // name it.
        answer.parseQueryData(("{\"status\":\"1006100\",\"popupMenu\":[" + lbs + "],\"mapping\":[" + lbs + "]}").getBytes());
        assertEquals("국밥", answer.getTVUTData().lbsArray.get(0).lbsItems.itemArray.get(0).locationName);
        assertEquals("국밥", answer.getTVUTMappingData().getTvutLBS().lbsItems.itemArray.get(0).locationName);
    }
}
