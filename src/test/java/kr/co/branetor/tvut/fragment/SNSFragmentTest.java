/*
 * Shows SNSFragment in a bare FragmentActivity for a programme with a hashtag and checks its tweet
 * list end to end, after a Twitter sign-in. The list holds 17 rows: row 0, which reloads the
 * search when clicked, then 15 tweets, then a footer whose buttons fetch the next page or open the
 * write popup. Paging adds two rows, and a tweet row opens SNSPopupActivity. A tweet written in
 * WritePopupActivity must come back first after a reload, when the list is again one page.
 */
package kr.co.branetor.tvut.fragment;

import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static com.talsara.sns.twitter.TwitterSignInTest.submitAuthorizePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talsara.sns.WritePopupActivity;
import com.talsara.sns.twitter.SNSPopupActivity;
import com.talsara.sns.twitter.TwitterManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.StartSupport;
import kr.co.branetor.tvut.adapter.LBSHeaderAdapter;
import kr.co.branetor.tvut.adapter.SNSAdapter;
import kr.co.branetor.tvut.item.TVUTInfoItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** J16: the programme's tweets by hashtag, next page, a tweet opened, a written tweet in the list. */
@RunWith(RobolectricTestRunner.class)
public class SNSFragmentTest {
    @BeforeClass
    public static void up() throws Exception {
        StubServer.start();
    }

    private static String text(ListView list, int row) {
        return ((SNSFragment.SNSItem) list.getAdapter().getItem(row)).getText();
    }

    @Test
    public void programmeTweetsPageOpenAndWrite() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StartSupport.network(ctx, "wifi");
        TwitterManager twitter = new TwitterManager(ctx, TwitterManager.TWITTER_CALLBACK_URL);
        // Submits the authorize page as sns_writer and hands the oauth_verifier from the callback
        // URL to the manager.
        String callback = submitAuthorizePage(twitter.getAuthorizationURL(), "sns_writer");
        twitter.setOAuthVerifier(Uri.parse(callback).getQueryParameter("oauth_verifier"));

        TVUTInfoItem info = new TVUTInfoItem();
        info.programHashTag = "#뮤직뱅크";
        info.infoName = "응원해요";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, SNSFragment.newInstance(info)).commit();
        ListView list = idleUntil(() -> host.findViewById(R.id.fragment_sns_listview));
        // Returning null until the adapter has 17 rows keeps idleUntil looping.
        ListAdapter rows = idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 17 ? list.getAdapter() : null);
        for (int i = 1; i <= 15; i++) assertTrue(text(list, i).startsWith("#뮤직뱅크"));
        // adapters made for another list keep to their own rows
        ArrayList<SNSFragment.SNSItem> other = new ArrayList<>(List.of((SNSFragment.SNSItem) rows.getItem(1)));
        new SNSAdapter(host, R.layout.sns_list_item_layout, other);
        LBSHeaderAdapter header = new LBSHeaderAdapter(host, R.layout.sns_list_item_layout, other);
        new LBSHeaderAdapter(host, R.layout.sns_list_item_layout, new ArrayList<>());
        assertEquals(17, rows.getCount());
        // The header adapter counts only the one row it was given.
        assertEquals(1, header.getCount());

        // getView builds the footer, the last row, so that its next-page button can be clicked.
        rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.fragment_sns_btn_next_search_twitter).performClick();
        idleUntil(() -> rows.getCount() == 19);
        // Row 17 is the first tweet of the second page; row 18 is now the footer.
        assertEquals("#뮤직뱅크 오늘 1위 누가 할까요", text(list, 17));
        assertEquals(0, list.getScrollX());             // the rows stay in view

        list.performItemClick(null, 18, 18);            // the footer, beside its buttons, opens nothing
        assertNull(shadowOf(host).getNextStartedActivity());
        // Row 2, the second tweet, opens the popup.
        list.performItemClick(null, 2, 2);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(SNSPopupActivity.class.getName(), open.getComponent().getClassName());
        // Built from the started intent, so the popup shows what the fragment sent with it.
        SNSPopupActivity popup = Robolectric.buildActivity(SNSPopupActivity.class, open).setup().get();
        assertEquals(text(list, 2), ((TextView) popup.findViewById(R.id.sns_popup_txt_content)).getText().toString());

        rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.fragment_sns_btn_write_twitter).performClick();
        Intent write = shadowOf(host).getNextStartedActivity();
        assertEquals(WritePopupActivity.class.getName(), write.getComponent().getClassName());
        WritePopupActivity writer = Robolectric.buildActivity(WritePopupActivity.class, write).setup().get();
        EditText edit = writer.findViewById(R.id.write_popup_edit_content);
        // The draft is the hashtag, a space and infoName.
        assertEquals("#뮤직뱅크 응원해요", edit.getText().toString());
        // The nano-time suffix makes the text unique, so only this run's tweet can match.
        String tweet = "#뮤직뱅크 응원해요 " + System.nanoTime();
        edit.setText(tweet);
        writer.findViewById(R.id.write_popup_btn_send).performClick();
        // The popup finishes once the send is done.
        idleUntil(writer::isFinishing);

        // Clicking row 0 runs the search again.
        rows.getView(0, null, list).performClick();
        Thread.sleep(1000);                            // the search is answered on the task's own thread
        assertEquals(19, rows.getCount());             // the shown rows change only on the main thread
        idleUntil(() -> tweet.equals(text(list, 1)));
        // After the reload the list is one page again: row 0, 15 tweets and the footer.
        assertEquals(17, list.getAdapter().getCount());
    }
}
