package kr.co.branetor.tvut;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.CookieManager;

import com.kakao.auth.Session;
import com.talsara.device.DeviceKeyUtil;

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
        NetworkManager.clearNetworkManager();
        set(KbsSsoManager.class, "manager", null);
        set(TVUTPageViewManager.class, "pvManager", null);
        set(DeviceKeyUtil.class, "m_deviceId", null);
        set(TVUTCookieManager.class, "cookieMgr", CookieManager.getInstance());
        TVUTState.deleteSessionId(app);
        Session.getCurrentSession().close();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
        network(app, true);
        return app;
    }

    public static void network(Context ctx, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        if (!wifi) {
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, state));
        }
    }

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
        LogInResult[] result = new LogInResult[1];
        NetworkManager.getInstance(ctx).requestAppLogin(loginType, userId, null, new AppLoginHelper.AppLoginRequestListener() {
            public void onResult(LogInResult r) { result[0] = r; }
            public void onError(Exception exception) { throw new AssertionError(exception); }
        });
        TVUTState.setSessionId(ctx, idleUntil(() -> result[0]).getTvutSessionId());
        return TVUTState.getSessionId(ctx);
    }

    /** Signs in on the KBS SSO login page as a person would; returns the KbsLogon JSON the page hands to kbsapplogon. */
    public static String kbsLogon(String userId, String password) throws Exception {
        String page = post(TVUTState.URL_KBS_SSO_LOGIN + RuntimeEnvironment.getApplication().getString(R.string.kbs_sso_svccode),
                null, "os=android&svccode=" + RuntimeEnvironment.getApplication().getString(R.string.kbs_sso_svccode)
                        + "&user_id=" + userId + "&password=" + password);
        Matcher m = Pattern.compile("ssoLogonok\\('(\\{.*?\\})'\\)").matcher(page);
        if (!m.find()) throw new AssertionError(page);
        return m.group(1);
    }
}
