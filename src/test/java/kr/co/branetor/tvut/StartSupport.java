package kr.co.branetor.tvut;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.webkit.CookieManager;

import com.kakao.auth.Session;
import com.talsara.device.DeviceKeyUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.branetor.sso.tvut.KbsSsoManager;
import kr.co.branetor.tvut.item.LogInResult;
import kr.co.branetor.tvut.network.NetworkManager;
import kr.co.branetor.tvut.network.helper.AppLoginHelper;
import kr.co.branetor.tvut.util.TVUTCookieManager;
import kr.co.branetor.tvut.util.TVUTPageViewManager;
import kr.co.branetor.tvut.util.TVUTState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.StubServer;

/** Shared steps of the start/sign-in/home tests: a fresh app state, waiting, and what a web page would post. */
public final class StartSupport {
    private StartSupport() {}

    /** Starts the stand-ins; renews the app's process-wide singletons kept from earlier tests (each test has a new app); wifi on; permissions granted. */
    public static Application fresh() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // These singletons are static and would still hold the previous test's app and state.
        NetworkManager.clearNetworkManager();
        set(KbsSsoManager.class, "manager", null);
        set(TVUTPageViewManager.class, "pvManager", null);
        set(DeviceKeyUtil.class, "m_deviceId", null);
        set(TVUTCookieManager.class, "cookieMgr", CookieManager.getInstance());
        // The stored session id and the Kakao session are dropped so that no sign-in carries over
        // between tests.
        TVUTState.deleteSessionId(app);
        Session.getCurrentSession().close();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        network(app, "wifi");
        return app;
    }

    /** The device's network: "wifi", "mobile" or "off". */
    public static void network(Context ctx, String kind) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are marked available; only the chosen one is connected. Any kind other than
        // "wifi" or "mobile" behaves as "off".
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(kind.equals("wifi") ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, kind.equals("wifi"));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(kind.equals("mobile") ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, kind.equals("mobile"));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With "off" there is no active network at all (null).
        shadowOf(cm).setActiveNetworkInfo(kind.equals("wifi") ? wifi : kind.equals("mobile") ? mobile : null);
    }

    /** The device's speech recogniser app, which answers RecognizerIntent. */
    public static void speechRecogniser(Context ctx) {
        // This lets the package manager resolve ACTION_RECOGNIZE_SPEECH; without an entry no app
        // answers that intent.
        ResolveInfo recogniser = new ResolveInfo();
        recogniser.activityInfo = new ActivityInfo();
        recogniser.activityInfo.packageName = "com.google.android.googlequicksearchbox";
        recogniser.activityInfo.name = "VoiceSearchActivity";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
    }

    /** The device's media provider: Android registers a file:// camera output with it before the camera opens. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Only static fields (the target is null); private ones are allowed. A renamed field throws
     * NoSuchFieldException.
     */
    private static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper (its clock moving on, for the splash delay) until the value is there. */
    public static <T> T idleUntil(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next screen the activity starts. */
    public static Intent started(Activity activity) throws InterruptedException {
        return idleUntil(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Only for explicit intents: an implicit one has no component and throws NullPointerException
     * here.
     */
    public static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** What a page's form submit sends: a POST with the app's session cookie; returns the answer page. */
    public static String post(String url, String sessionId, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (sessionId != null) c.setRequestProperty("Cookie", "tvutSessionId=" + sessionId);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** logon.do as the app sends it; keeps and returns the session id. */
    public static String logon(String loginType, String userId) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous listener can hand back its result.
        LogInResult[] result = new LogInResult[1];
        NetworkManager.getInstance(ctx).requestAppLogin(loginType, userId, null, new AppLoginHelper.AppLoginRequestListener() {
            public void onResult(LogInResult r) { result[0] = r; }
            public void onError(Exception exception) { throw new AssertionError(exception); }
        });
        // Waits for the login answer, then stores its session id as the app would.
        TVUTState.setSessionId(ctx, idleUntil(() -> result[0]).getTvutSessionId());
        return TVUTState.getSessionId(ctx);
    }

    /** Signs in on the KBS SSO login page as a person would; returns the KbsLogon JSON the page hands to kbsapplogon. */
    public static String kbsLogon(String userId, String password) throws Exception {
        // The service code goes both at the end of the URL and in the form. The user id and
        // password are not encoded, so "&" or "=" in them would break the form.
        String page = post(TVUTState.URL_KBS_SSO_LOGIN + RuntimeEnvironment.getApplication().getString(R.string.kbs_sso_svccode),
                null, "os=android&svccode=" + RuntimeEnvironment.getApplication().getString(R.string.kbs_sso_svccode)
                        + "&user_id=" + userId + "&password=" + password);
        // The lazy match ends at the first "}')", so nested braces survive. For example,
        // ssoLogonok('{"a":{"b":1}}') gives {"a":{"b":1}}. The JSON must sit on one line.
        Matcher m = Pattern.compile("ssoLogonok\\('(\\{.*?\\})'\\)").matcher(page);
        if (!m.find()) throw new AssertionError(page);
        return m.group(1);
    }
}
