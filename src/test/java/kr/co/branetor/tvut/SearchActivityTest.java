/*
 * Drives one SearchActivity through a spoken, a typed, an unknown and an empty search against the
 * catalogue StubServer serves. Spoken and typed titles must start HomeActivity with that
 * programme's homepage in searchReceiveUrl. The unknown title must show the fail panel, and empty
 * input must show nothing new. All steps share the activity and its queue of started intents,
 * which home() drains one entry at a time, so they must run in this order.
 */
package kr.co.branetor.tvut;

import static kr.co.branetor.tvut.StartSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.Catalogue;
import stub.StubServer;

/** J12: spoken or typed words find a catalogue programme and open it on Home; unknown words show the fail panel. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @BeforeClass
    public static void up() throws Exception {
        // Started once for the class so that the catalogue the searches look up is served before
        // any activity is built.
        StubServer.start();
    }

    /**
     * Runs the main looper until the activity has started something, takes that intent off the
     * queue and fails unless it targets HomeActivity.
     */
    private static Intent home(Activity activity) throws InterruptedException {
        Intent home = idleUntil(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    @Test
    public void spokenTypedUnknownAndEmptySearch() throws Exception {
        StartSupport.speechRecogniser(RuntimeEnvironment.getApplication());     // the device's speech recogniser app
        Catalogue.Programme spoken = Catalogue.all().get(0), typed = Catalogue.all().get(1);

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // setup() alone has already asked for speech recognition, as a start for a result.
        IntentForResult stt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, stt.intent.getAction());
        // Empties the started-activity queue so that home() later sees only the starts that follow
        // the search.
        shadowOf(activity).clearNextStartedActivities();
        // The first phrase is the first programme's title with words after it; the second matches
        // nothing.
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(List.of(spoken.title + " 틀어 줘", "없는 말")));
        shadowOf(activity).receiveResult(stt.intent, Activity.RESULT_OK, heard);
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // Row 0 is picked before the positive button confirms it.
        shadowOf(pick).clickOnItem(0);
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(spoken.homepage, home(activity).getStringExtra("searchReceiveUrl"));

        EditText input = activity.findViewById(R.id.search_input);
        input.setText(typed.title);
        activity.findViewById(R.id.search_btn).performClick();
        assertEquals(typed.homepage, home(activity).getStringExtra("searchReceiveUrl"));

        input.setText("아무도 모르는 프로그램");
        activity.findViewById(R.id.search_btn).performClick();
        View fail = activity.findViewById(R.id.search_fail_container);
        idleUntil(() -> fail.getVisibility() == View.VISIBLE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Kept to show that an empty search opens no new dialog.
        Object lastDialog = ShadowDialog.getLatestDialog();
        input.setText("");
        activity.findViewById(R.id.search_btn).performClick();
        assertEquals(lastDialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
