package kr.co.branetor.tvut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.branetor.tvut.item.TVUTData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import stub.Catalogue;
import stub.Microphone;
import stub.StubServer;

/**
 * J14: the microphone hears a programme from a second on -> the result screen of that programme at about that second;
 * silence -> the fail mark once the 15 s are over.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)    // the JDK's TLS of the stand-in server fails on Conscrypt's EC parameters
public class RecogActivityTest {
    @BeforeClass
    public static void up() throws Exception {
        // The server is shared by both tests. The warm-up request below needs it running.
        StubServer.start();
        // the JVM's first TLS handshake takes seconds: have it before the 15 s of listening
        ((HttpURLConnection) new URL("https://recog.example/").openConnection()).getResponseCode();
    }

    @Before
    public void micAndWifi() {
        Application app = RuntimeEnvironment.getApplication();
        // Without RECORD_AUDIO there is nothing to listen with. Wifi is set so the query can be
        // sent.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StartSupport.network(app, "wifi");
    }

    @Test
    public void recognisesWhatTheMicrophoneHears() throws Exception {
        recognise("P1001", 600);
    }

    private void recognise(String id, double second) throws Exception {
        // The microphone plays the programme from this second onward, so the recognised spot must
        // fall within the 15 s after it.
        Microphone.programme(id, second);
        ActivityController<RecogActivity> c = Robolectric.buildActivity(RecogActivity.class).setup();
        RecogActivity activity = c.get();
        Intent result = null;
        // The 20 s limit covers the 15 s of listening plus the request. The main looper is run on
        // each round so that results posted to it are handled.
        for (long end = System.currentTimeMillis() + 20000; result == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            result = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("no result screen for " + id, result);
        assertEquals(RecogResultActivity.class.getName(), result.getComponent().getClassName());
        TVUTData data = result.getParcelableExtra("tvutData");
        assertEquals(Catalogue.get(id).title, data.programTitle);
        // a second of what the microphone heard during the at most 15 s of listening
        assertTrue(data.programRecogSpot + " for " + second,
                data.programRecogSpot >= second && data.programRecogSpot <= second + 15);
        // The recognition screen must finish once it starts the result screen.
        assertTrue(activity.isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void silenceEndsInTheFailMark() throws Exception {
        Microphone.silence();
        long start = System.currentTimeMillis();
        ActivityController<RecogActivity> c = Robolectric.buildActivity(RecogActivity.class).setup();
        RecogActivity activity = c.get();
        View fail = activity.findViewById(R.id.recog_fail);
        // The 25 s limit leaves room past the 15 s listening time for the fail mark to be posted.
        while (fail.getVisibility() != View.VISIBLE && System.currentTimeMillis() - start < 25000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        long took = System.currentTimeMillis() - start;
        assertEquals(View.VISIBLE, fail.getVisibility());
        // 14900 ms is the 15 s of listening less 100 ms of timing slack.
        assertTrue("fail mark after " + took + " ms", took >= 14900);    // the progress thread counts real time
        // Silence must never open a result screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        c.pause().stop().destroy();
    }
}
