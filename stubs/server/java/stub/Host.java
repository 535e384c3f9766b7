// Host driver for the start command (stand-in for Android's launcher, activity manager, web view engine and the
// other apps the app hands work to). It starts the stand-in servers, launches the LAUNCHER activity on Robolectric,
// follows started intents, delivers results and permission answers, and prints each screen; commands come from
// standard input (see README). It creates the app's real classes and nothing of the app's own.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kr.co.branetor.tvut.StartSupport;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class Host {
    public static void main(String[] args) {
        org.junit.runner.Result r = JUnitCore.runClasses(Session.class);
        r.getFailures().forEach(f -> System.out.println("[host failed] " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "ko-rKR")
    public static class Session {
        @Test
        public void run() throws Exception {
            new Host().loop(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        }
    }

    /** One activity record of the back stack. */
    static final class Rec {
        ActivityController<? extends Activity> c;
        Activity a;
        Rec caller;
        Intent started;
        int requestCode = -1;
        boolean noHistory;
    }

    private final List<Rec> stack = new ArrayList<>();
    private final Map<WebView, String> pages = new HashMap<>();
    private final Map<WebView, String> pageText = new HashMap<>();
    private final Map<WebView, String> loaded = new HashMap<>();
    private final Map<WebView, String> pageHtml = new HashMap<>();
    private Application app;
    private String lastScreen = "";
    private int toasts;
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private Intent permissionIntent;
    private Rec permissionRec;
    private Rec deviceRec;
    private Intent deviceIntent;
    private int deviceCode;

    void loop(BufferedReader in) throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        StartSupport.network(app, "wifi");
        StartSupport.speechRecogniser(app);
        Microphone.silence();
        // the media provider: answers the media scan Intent makes of a file:// camera output with the file's Uri
        Robolectric.setupContentProvider(StartSupport.MediaProvider.class, MediaStore.AUTHORITY);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo main = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, main.activityInfo.name);
        start(launch, null, -1);
        settle(1500);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (!command(line)) break;
            } catch (Exception e) {
                System.out.println("[error] " + e);
            }
            settle(1000);
            if (stack.isEmpty()) {
                System.out.println("[app closed]");
                break;
            }
        }
        StubServer.stop();
    }

    // ---------------------------------------------------------------- commands

    private boolean command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (w[0]) {
            case "quit":
                return false;
            case "help":
                System.out.println("tap <id|\"text\"> | longtap <id> | type <id> <text> | row <listId> <n> | longrow <listId> <n>"
                        + " | button positive|negative|neutral | back | allow | deny | wait <ms> | screen"
                        + " | link <url> | submit [k=v&...] | js <interface> <method> [arg] | speech <words>"
                        + " | photo | mic <programme> <second> | mic silence|noise | network wifi|mobile|off"
                        + " | server on|off | restart | quit");
                return true;
            case "screen":
                lastScreen = "";
                return true;
            case "wait":
                settle(Long.parseLong(w[1]));
                return true;
            case "tap": {
                View v = find(rest);
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                // Taps go straight to performClick on the nearest clickable view or ancestor, with
                // no touch events, so an OnTouchListener or an onTouchEvent override never sees
                // them, unlike a finger on Android.
                if (v.isClickable() && v.isEnabled()) v.performClick();
                else System.out.println("[nothing happens: " + rest + " is not clickable]");
                return true;
            }
            case "longtap":
                find(rest).performLongClick();
                return true;
            case "type": {
                EditText e = (EditText) find(w[1]);
                // The text is replaced in one setText call with no key events or input method,
                // unlike typing on Android, so key listeners see nothing and a TextWatcher sees a
                // single change.
                e.setText(w.length > 2 ? w[2] : "");
                return true;
            }
            case "row":
            case "longrow": {
                AdapterView<?> list = (AdapterView<?>) find(w[1]);
                int n = Integer.parseInt(w[2]);
                if (list instanceof android.widget.Spinner) {     // a drop-down: the person picks row n
                    list.setSelection(n);
                    return true;
                }
                View row = list.getAdapter().getView(n, null, list);
                // A long press on a row calls the listener directly, whereas Android's list falls
                // back to the row's context menu when no listener is set or the listener returns
                // false.
                if (w[0].equals("row")) list.performItemClick(row, n, list.getAdapter().getItemId(n));
                else list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getAdapter().getItemId(n));
                return true;
            }
            case "button": {
                AlertDialog d = (AlertDialog) dialog();
                int which = w[1].startsWith("pos") ? AlertDialog.BUTTON_POSITIVE
                        : w[1].startsWith("neg") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                d.getButton(which).performClick();
                return true;
            }
            case "back": {
                Dialog d = dialog();
                if (d != null) d.onBackPressed();
                // Android's Activity.onBackPressed pops the fragment back stack first; Robolectric's only finishes
                else if (top().a.getClass().getMethod("onBackPressed").getDeclaringClass() != Activity.class
                        || !top().a.getFragmentManager().popBackStackImmediate()) top().a.onBackPressed();
                return true;
            }
            case "allow":
            case "deny":
                answerPermission(w[0].equals("allow"));
                return true;
            case "link":
                link(web(), rest);
                return true;
            case "submit":
                submit(web(), rest);
                return true;
            case "js":
                js(web(), w[1], w.length > 2 ? w[2] : null);
                return true;
            case "speech": {
                Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(Arrays.asList(rest.split("\\s*\\|\\s*"))));
                answerDevice(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, data);
                return true;
            }
            case "photo":
                photo();
                return true;
            case "mic":
                if (w[1].equals("silence")) Microphone.silence();
                else if (w[1].equals("noise")) Microphone.noise();
                else Microphone.programme(w[1], Integer.parseInt(w[2]));
                return true;
            case "network":
                StartSupport.network(app, w[1]);
                return true;
            case "server":
                if (w[1].equals("off")) StubServer.stop();
                else StubServer.start();
                return true;
            case "restart": {
                while (!stack.isEmpty()) destroy(stack.get(stack.size() - 1));
                // The activities are destroyed inside this same process, so the Application object
                // and all static fields keep their state, unlike a restart of the app's process on
                // Android.
                Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(app.getPackageName());
                launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
                start(launch, null, -1);
                return true;
            }
            default:
                System.out.println("[unknown command; type help]");
                return true;
        }
    }

    private View find(String key) {
        Dialog d = dialog();
        View v = null;
        if (d != null) v = find(d.getWindow().getDecorView(), key);
        if (v == null) v = find(top().a.getWindow().getDecorView(), key);
        if (v == null) v = scrollTo(top().a.getWindow().getDecorView(), key);
        if (v == null) throw new IllegalArgumentException("no view " + key);
        return v;
    }

    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if (key.startsWith("\"")) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(key.replace("\"", ""))) return v;
        } else if (key.equals(idName(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The person scrolls the lists on the screen until a row shows the view (a footer's button, say). */
    private View scrollTo(View v, String key) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                View f = find(list, key);
                if (f != null) return f;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = scrollTo(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The newest dialog showing on the top activity's window, or null. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && c == top().a) return shown.get(i);
        }
        return null;
    }

    private Rec top() {
        return stack.get(stack.size() - 1);
    }

    // ---------------------------------------------------------------- activity manager

    private void start(Intent intent, Rec caller, int requestCode) throws Exception {
        ComponentName cn = intent.getComponent();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            permissionRec = caller;
            permissionIntent = intent;
            System.out.println("[permission prompt] " + String.join(", ",
                    intent.getStringArrayExtra(PERMISSION_NAMES)) + " (allow / deny)");
            return;
        }
        ResolveInfo own = cn == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        // An intent for another app's activity starts nothing and leaves the caller resumed,
        // whereas Android would pause the caller and run that app.
        if (own != null && own.activityInfo.packageName.equals(app.getPackageName())) {    // the app's own filter takes it
            cn = new ComponentName(app, own.activityInfo.name);
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName()) && !isOwnClass(cn.getClassName())) {
            if (requestCode >= 0) {
                deviceRec = caller;
                deviceIntent = intent;
                deviceCode = requestCode;
                System.out.println("[another app opens: " + intent + "; answer with speech/photo]");
            } else {
                System.out.println("[another app opens: " + intent + "]");
            }
            return;
        }
        // Only the intent's flags are read here; launchMode, noHistory and taskAffinity set in the
        // manifest, which Android also applies, have no effect, and there is a single back stack
        // with no tasks.
        Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        Rec existing = null;
        for (Rec r : stack) if (r.a.getClass() == cls) existing = r;
        if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            while (top() != existing) destroy(top());
            if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                existing.c.newIntent(intent);
                existing.c.resume();
                return;
            }
            destroy(existing);
        } else if (existing != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            stack.remove(existing);
            top().c.pause();
            stack.add(existing);
            existing.c.newIntent(intent);
            existing.c.resume();
            return;
        } else if (existing != null && existing == top() && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            existing.c.pause();
            existing.c.newIntent(intent);
            existing.c.resume();
            return;
        }
        Rec prev = stack.isEmpty() ? null : top();
        if (prev != null) {
            // The covered activity is only paused and is not stopped until it is destroyed,
            // whereas Android also calls onStop once a full-screen activity covers it.
            prev.c.pause();
            // A no-history activity is destroyed here before the new activity is even created,
            // while Android finishes it when the user leaves it, with the new activity already in
            // front.
            if (prev.noHistory) destroy(prev);
        }
        Rec r = new Rec();
        r.started = intent;
        r.caller = caller;
        r.requestCode = requestCode;
        r.noHistory = (flags & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0;
        stack.add(r);
        r.c = Robolectric.buildActivity(cls, intent);
        r.a = r.c.get();
        r.c.setup();
    }

    private boolean isOwnClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void destroy(Rec r) {
        stack.remove(r);
        try {
            r.c.pause().stop().destroy();
        } catch (RuntimeException e) {
            System.out.println("[error closing " + r.a.getClass().getSimpleName() + "] " + e);
        }
    }

    /** Follows started intents, finished activities and permission requests until nothing moves. */
    private void step() throws Exception {
        boolean moved = true;
        while (moved) {
            moved = false;
            shadowOf(Looper.getMainLooper()).idle();
            if (stack.isEmpty()) return;
            ShadowActivity.IntentForResult next = shadowOf(top().a).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, top(), next.requestCode);
                moved = true;
                continue;
            }
            for (Rec r : new ArrayList<>(stack)) {
                if (r.a.isFinishing() || r.a.isDestroyed()) {
                    boolean wasTop = r == top();
                    int code = shadowOf(r.a).getResultCode();
                    Intent data = shadowOf(r.a).getResultIntent();
                    // The finishing activity is paused, stopped and destroyed before its caller
                    // gets the result and resumes; on Android the caller's onActivityResult and
                    // onResume come first, and the finished activity's onStop and onDestroy come
                    // after.
                    destroy(r);
                    if (r.caller != null && r.requestCode >= 0 && stack.contains(r.caller)) {
                        shadowOf(r.caller.a).receiveResult(r.started, code, data);
                    }
                    if (wasTop && !stack.isEmpty()) {
                        top().c.resume();
                    }
                    moved = true;
                }
            }
        }
    }

    /** Runs the app for at least ms of real time (clock kept in step), then until the screen stops changing. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        long quietSince = System.currentTimeMillis();
        String seen = null;
        while (true) {
            step();
            if (stack.isEmpty()) return;
            engine();
            String s = screen();
            if (!s.equals(seen)) {
                seen = s;
                quietSince = System.currentTimeMillis();
            }
            long now = System.currentTimeMillis();
            if (now >= end && now - quietSince >= 700 || now - end > 10000) break;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        levels = true;
        String s = screen();
        levels = false;
        if (!s.equals(lastScreen)) {
            lastScreen = s;
            System.out.print(s);
        }
    }

    // ---------------------------------------------------------------- permissions and other apps

    /** The permission prompt's answer goes back as the platform's permission screen returns it. */
    private void answerPermission(boolean allow) {
        if (permissionIntent == null) throw new IllegalStateException("no permission prompt");
        String[] perms = permissionIntent.getStringArrayExtra(PERMISSION_NAMES);
        int[] results = new int[perms.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // One answer covers every permission asked, where Android's prompt asks about each
        // permission group in turn.
        if (allow) shadowOf(app).grantPermissions(perms);
        Intent asked = permissionIntent;
        permissionIntent = null;
        shadowOf(permissionRec.a).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, perms)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private void answerDevice(String action, Intent data) {
        if (deviceIntent == null) throw new IllegalStateException("no other app is waiting");
        if (action != null && !action.equals(deviceIntent.getAction())) {
            throw new IllegalStateException("the waiting app is " + deviceIntent.getAction());
        }
        Intent asked = deviceIntent;
        deviceIntent = null;
        shadowOf(deviceRec.a).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** The camera or the gallery gives a picture. */
    private void photo() throws Exception {
        if (deviceIntent == null) throw new IllegalStateException("no camera or gallery is open");
        Bitmap bmp = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(40, 120, 200));
        Uri out = deviceIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = out != null ? new File(out.getPath()) : new File(app.getCacheDir(), "picked.jpg");
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        answerDevice(null, out != null ? null : new Intent().setData(Uri.fromFile(file)));
    }

    // ---------------------------------------------------------------- web view engine

    private WebView web() {
        List<WebView> all = new ArrayList<>();
        collectWebViews(top().a.getWindow().getDecorView(), all);
        if (all.isEmpty()) throw new IllegalStateException("no web page on the screen");
        return all.get(all.size() - 1);
    }

    private void collectWebViews(View v, List<WebView> out) {
        if (!v.isShown()) return;
        if (v instanceof WebView) out.add((WebView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWebViews(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Loads newly requested pages: fetches them with their cookies, runs their calls into the app, finishes the load. */
    private void engine() throws Exception {
        if (stack.isEmpty()) return;
        List<WebView> all = new ArrayList<>();
        for (Rec r : stack) collectWebViews(r.a.getWindow().getDecorView(), all);
        for (WebView wv : all) {
            ShadowWebView sw = shadowOf(wv);
            String url = sw.getLastLoadedUrl();
            String now = url + " " + wv.getUrl();      // goBack moves getUrl through the history, not the last load
            if (url == null || now.equals(loaded.get(wv))) continue;
            loaded.put(wv, now);
            // javascript: URLs are only printed; none of their script runs, as it would in a
            // WebView.
            if (url.startsWith("javascript:")) {
                System.out.println("[page script] " + shorten(url, 160));
                continue;
            }
            if (url.equals(wv.getUrl())) sw.pushEntryToHistory(url);   // a new page goes into the history
            else url = wv.getUrl();                                     // Back (or Forward) shows that page again
            pages.put(wv, url);
            String html;
            try {
                html = url.startsWith("http") ? fetch(url, null)
                        : url.startsWith("file:///android_asset/") ? asset(url.substring(22)) : "";
            } catch (java.io.IOException e) {      // as a WebView does when the server can't be reached
                html = "[page not loaded: " + e + "]";
                if (sw.getWebViewClient() != null) sw.getWebViewClient().onReceivedError(wv,
                        android.webkit.WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
            pageText.put(wv, text(html));
            pageHtml.put(wv, html);
            // The page is already fetched before onPageStarted is called, and the load reports
            // only 100% progress and then onPageFinished, all at once and even after
            // onReceivedError, whereas a WebView reports the start before fetching and its
            // progress in steps.
            if (sw.getWebViewClient() != null) sw.getWebViewClient().onPageStarted(wv, url, null);
            if (sw.getWebChromeClient() != null) sw.getWebChromeClient().onProgressChanged(wv, 100);
            if (sw.getWebViewClient() != null) sw.getWebViewClient().onPageFinished(wv, url);
            scripts(wv, html);
        }
    }

    private String asset(String name) throws Exception {
        return new String(app.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8);
    }

    private String redirect;

    private String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Cookies held by CookieManager are sent, but the answer's Set-Cookie headers are never
        // stored, unlike in a WebView, so only cookies that the app sets itself reach later
        // requests.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setInstanceFollowRedirects(false);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        redirect = code / 100 == 3 ? resolve(url, c.getHeaderField("Location")) : null;
        // An error status just shows the error body as the page, where a WebView would also call
        // onReceivedHttpError on its client.
        byte[] b = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
        return new String(b, StandardCharsets.UTF_8);
    }

    private static final Pattern CALL = Pattern.compile(
            "(?:window\\.)?(\\w+)\\.(\\w+)\\(\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|\"((?:[^\"\\\\]|\\\\.)*)\")?\\s*\\)");
    private static final Pattern GO = Pattern.compile("location\\.href\\s*=\\s*['\"]([^'\"]+)['\"]");

    /** The page's scripts: calls into the app's JavaScript interfaces, and navigations. */
    private void scripts(WebView wv, String html) throws Exception {
        // No JavaScript runs: only literal iface.method('arg') calls to a registered interface and
        // location.href assignments inside script tags take effect, in page order, whatever
        // conditions or functions surround them.
        Matcher m = Pattern.compile("(?s)<script[^>]*>(.*?)</script>").matcher(html);
        while (m.find()) {
            Matcher call = CALL.matcher(m.group(1));
            while (call.find()) {
                if (shadowOf(wv).getJavascriptInterface(call.group(1)) == null) continue;
                String arg = call.group(3) != null ? call.group(3) : call.group(4);
                js(wv, call.group(1) + "", call.group(2) + (arg == null ? "" : " " + arg.replace("\\'", "'").replace("\\\"", "\"")));
            }
            Matcher go = GO.matcher(m.group(1));
            if (go.find()) link(wv, resolve(pages.get(wv), go.group(1)));
        }
    }

    /** The person follows a link on the page. */
    private void link(WebView wv, String url) {
        url = resolve(pages.get(wv), url);
        android.webkit.WebViewClient client = shadowOf(wv).getWebViewClient();
        // Without a WebViewClient the link loads in this view, whereas a WebView with no client
        // asks the system to open the URL in another app.
        if (client == null || !client.shouldOverrideUrlLoading(wv, url)) wv.loadUrl(url);
    }

    /** The person submits the page's form with the given fields; the answer page is shown in the same view. */
    private void submit(WebView wv, String fields) throws Exception {
        String html = pageHtml.getOrDefault(wv, "");
        // The form's own method attribute is ignored: the first form on the page is always posted,
        // as url-encoded fields, to its action.
        Matcher f = Pattern.compile("<form[^>]*action=['\"]([^'\"]*)['\"]").matcher(html);
        if (!f.find()) throw new IllegalStateException("no form on the page");
        String action = resolve(pages.get(wv), f.group(1));
        Matcher h = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (h.find()) fields = h.group(1) + "=" + java.net.URLEncoder.encode(h.group(2), "UTF-8") + "&" + fields;
        String answer = fetch(action, fields);
        if (redirect != null) {
            link(wv, redirect);
            return;
        }
        // The answer replaces the page without onPageStarted, onPageFinished or a history entry,
        // all of which a WebView would give after a form post.
        pages.put(wv, action);
        pageText.put(wv, text(answer));
        pageHtml.put(wv, answer);
        lastScreen = "";
        scripts(wv, answer);
    }

    private void js(WebView wv, String iface, String methodAndArg) throws Exception {
        Object target = shadowOf(wv).getJavascriptInterface(iface);
        if (target == null) throw new IllegalArgumentException("no interface " + iface);
        String[] ma = methodAndArg.split(" ", 2);
        // Any public method with this name is called, whether or not it carries
        // @JavascriptInterface, while a WebView exposes only annotated methods from API 17 on; the
        // call also runs on the thread that runs the app's main looper, where a WebView would use
        // a background thread of its own.
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(ma[0])) continue;
            m.setAccessible(true);
            if (m.getParameterCount() == 0) m.invoke(target);
            else if (m.getParameterCount() == 1) m.invoke(target, ma.length > 1 ? ma[1] : "");
            else continue;
            return;
        }
        throw new IllegalArgumentException("no method " + ma[0] + " on " + iface);
    }

    private static String resolve(String base, String url) {
        try {
            return base == null ? url : new URL(new URL(base), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    private static String text(String html) {
        String t = html.replaceAll("(?s)<script.*?</script>|<style.*?</style>", " ")
                .replaceAll("(?i)<a [^>]*href=['\"]([^'\"]+)['\"][^>]*>", " [link $1] ")
                .replaceAll("(?i)<form [^>]*action=['\"]([^'\"]+)['\"][^>]*>", " [form $1] ")
                .replaceAll("(?i)<input [^>]*name=['\"]([^'\"]+)['\"][^>]*>", " [field $1] ")
                .replaceAll("<[^>]+>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
        return shorten(t, 400);
    }

    private static String shorten(String s, int n) {
        return s.length() <= n ? s : s.substring(0, n) + "...";
    }

    // ---------------------------------------------------------------- screen

    private String screen() {
        if (stack.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        Activity a = top().a;
        sb.append("=== ").append(a.getClass().getSimpleName()).append(" ===\n");
        print(a.getWindow().getDecorView(), sb, 1);
        Dialog d = dialog();
        if (d != null) {
            sb.append("--- dialog ---\n");
            print(d.getWindow().getDecorView(), sb, 1);
        }
        return sb.toString();
    }

    private void print(View v, StringBuilder sb, int depth) {
        if (!v.isShown()) return;
        String id = idName(v);
        String line = null;
        if (v instanceof WebView) {
            line = "WebView " + pages.get(v) + "\n" + "  ".repeat(depth + 1) + "\"" + pageText.getOrDefault(v, "") + "\"";
        } else if (v instanceof AdapterView) {
            Adapter ad = ((AdapterView<?>) v).getAdapter();
            StringBuilder rows = new StringBuilder(v.getClass().getSimpleName() + " (" + (ad == null ? 0 : ad.getCount()) + " rows)"
                    + (v instanceof android.widget.Spinner ? " [picked " + ((AdapterView<?>) v).getSelectedItemPosition() + "]" : ""));
            try {
                for (int i = 0; ad != null && i < ad.getCount(); i++) {
                    StringBuilder t = new StringBuilder();
                    AdapterView<?> av = (AdapterView<?>) v;
                    int shown = i - av.getFirstVisiblePosition();
                    texts(shown >= 0 && shown < av.getChildCount() ? av.getChildAt(shown) : ad.getView(i, null, (ViewGroup) v), t);
                    rows.append("\n").append("  ".repeat(depth + 1)).append(i).append(": ").append(t);
                }
            } catch (RuntimeException e) {      // the app refills the list on another thread: its rows show on the next screen
                rows.append("\n").append("  ".repeat(depth + 1)).append("[rows changing: ").append(e).append("]");
            }
            line = rows.toString();
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (id != null || t.length() > 0) {
                line = v.getClass().getSimpleName() + " \"" + t + "\""
                        + (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "");
            }
        } else if (v instanceof ImageView && id != null) {
            line = v.getClass().getSimpleName() + drawableName(((ImageView) v).getDrawable());
        } else if (v.getClass().getSimpleName().equals("Equalizer")) {
            line = "Equalizer" + (levels ? bands(v) : "");
        } else if (id != null && v.isClickable()) {
            line = v.getClass().getSimpleName();
        }
        if (line != null) {
            sb.append("  ".repeat(depth)).append(id == null ? "" : id + " ").append(line).append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView) && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), sb, depth + 1);
        }
    }

    /** Whether the printed screen shows the equalizer's bars (not while waiting for the screen to settle). */
    private boolean levels;

    /** The equalizer's bar heights (0-100) as it draws them; Robolectric's surfaces show no pixels. */
    private static String bands(View eq) {
        try {
            java.lang.reflect.Field f = eq.getClass().getDeclaredField("mAnimInfo");
            f.setAccessible(true);
            Object info = f.get(eq);
            return " bars " + Arrays.toString((int[]) info.getClass().getField("band_value").get(info));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    private void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private String drawableName(Drawable d) {
        if (d == null) return "";
        int res = shadowOf(d).getCreatedFromResId();
        return res > 0 ? " [" + app.getResources().getResourceEntryName(res) + "]" : "";
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
