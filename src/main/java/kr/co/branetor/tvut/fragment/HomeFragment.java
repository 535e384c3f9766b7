/*
 * Runs the app's main WebView screen. newInstance stores the start URL and optional item data as
 * arguments, onAttach binds the hosting activity as the listener for page results and top-button
 * state, and onActivityCreated configures the WebView and loads the URL when the network is up.
 * Every in-page navigation passes through shouldOverrideUrlLoading: it records a page view, hands
 * non-http links to other apps, sends non-app hosts to an external browser, and lets app hosts
 * load in place. Pages call back through three JavaScript interfaces, and the "android" one runs a
 * four-step call chain that gathers event values for the activity. Page loads keep TVUTState's
 * current page, the back-button state and infoItem's title and URL up to date.
 */
package kr.co.branetor.tvut.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ZoomButtonsController;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talsara.sns.LoginDBManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.branetor.sso.tvut.KbsSSOScriptInterface;
import kr.co.branetor.sso.tvut.KbsSsoManager;
import kr.co.branetor.tvut.ImageCropActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.util.BitmapUtil;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTApplicationUtil;
import kr.co.branetor.tvut.util.TVUTCookieManager;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTState;

public class HomeFragment extends Fragment
{
    private final static String TAG = "HomeFragment";

    // hosts of the app's own pages: links to them load here, with the page bridges
    private final static String[] APP_HOSTS = {"mobile-home.example", "app-server.example", "app.example",
            "service.example", "studio.example", "sso-server.example", "203.0.113.10"};

    /**
     * Set from getActivity() in onActivityCreated and null before that; the web callbacks and
     * bridges read it, so they rely on that step having run.
     */
    private Context ctx = null;

    /**
     * Kept if already set, otherwise created in onActivityCreated; shouldOverrideUrlLoading
     * records a daily page view through it.
     */
    private TVUTDatabaseManager dbManager;
    /**
     * Either taken from the arguments or built on the first received title; its name and URL are
     * overwritten as pages change.
     */
    private TVUTInfoItem infoItem;
    /**
     * Only present when the three-argument newInstance was used; it seeds infoItem when one has to
     * be built.
     */
    private TVUTData tvutData;

    private KbsSsoManager kbsSsoManager;
    private LoginDBManager loginDBManager;

    /**
     * Mandatory: onAttach throws if the activity does not implement it.
     */
    private OnCallJavaScriptListener callback;
    /**
     * Optional: stays null when the activity does not implement the interface, so every use checks
     * for null.
     */
    private OnCallTopBtnEnableListener btnCallback;

    /**
     * Shown while a picked image is encoded for the page; reused when already showing.
     */
    private ProgressDialog progressDialog;
    /**
     * At most one bridge alert is kept; a new alert dismisses the one still showing.
     */
    private AlertDialog javascriptDialog;
    /**
     * Reused while it is on screen, so repeated offline loads don't stack network dialogs.
     */
    private AlertDialog networkDialog;

    private WebView webView         = null;
    /**
     * Created lazily from the progress view's background the first time loading starts.
     */
    private AnimationDrawable anim;
    private ImageView progressbar;
    /**
     * Set in onActivityCreated before initWebView, which picks its zoom and render settings from
     * it.
     */
    private int androidVersion      = 0;
    private String url              = null;

    /**
     * Bound to the looper of the thread that builds the fragment; JavaScript interface methods run
     * on a WebView background thread, so the bridges post through it before touching the WebView
     * or the UI.
     */
    private final Handler handler   = new Handler();

    /**
     * Implemented by the hosting activity: onCallImageUpload asks it to pick an image, and
     * onCallJavaScriptListener receives the four values gathered by the event chain, or four nulls
     * when a page lacks the event functions.
     */
    public interface OnCallJavaScriptListener
    {
        void onCallImageUpload();
        void onCallJavaScriptListener(String answer, String trueAnswer, String eventId, String requestUrl);
    }

    /**
     * Lets the fragment enable or disable the activity's top home and back buttons.
     */
    public interface OnCallTopBtnEnableListener
    {
        void onCallTopBtnEnableListener(boolean enable);
        void onCallTopBackBtnEnableListener(boolean enable);
    }

    public HomeFragment()
    {
        // url comes from the arguments in onActivityCreated (ctx is not known here)
    }

    /**
     * Arguments are kept across fragment re-creation, unlike constructor parameters; tvutData is
     * left absent, so a built infoItem gets default values.
     */
    public static HomeFragment newInstance(String url, TVUTInfoItem infoItem)
    {
        HomeFragment frag = new HomeFragment();

        Bundle b = new Bundle();
        b.putString("url", url);
        b.putParcelable("infoItem", infoItem);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Same as the two-argument form, plus program data that seeds infoItem when the page title
     * arrives.
     */
    public static HomeFragment newInstance(String url, TVUTInfoItem infoItem,  TVUTData tvutData)
    {
        HomeFragment frag = new HomeFragment();

        Bundle b = new Bundle();
        b.putString("url", url);
        b.putParcelable("infoItem", infoItem);
        b.putParcelable("tvutData", tvutData);
        frag.setArguments(b);
        return frag;
    }

    /**
     * The first cast is required and rethrown with a clearer message; the second is optional, and
     * its failure is swallowed and leaves btnCallback null.
     */
    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        try
        {
            callback = (OnCallJavaScriptListener) activity;
        }
        catch (ClassCastException ex)
        {
            throw new ClassCastException(activity.toString() + " must implement OnCallJavaScriptListener");
        }

        try
        {
            btnCallback = (OnCallTopBtnEnableListener) activity;
        }
        catch (ClassCastException ex) { }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Views, context, managers and the start URL are all set up here in order: ctx first,
        // since the managers and initWebView use it.
        super.onActivityCreated(savedInstanceState);

        ctx = getActivity();

        if (dbManager == null)
        {
            dbManager = new TVUTDatabaseManager(ctx);
        }

        kbsSsoManager = KbsSsoManager.getSingleInstance(ctx);
        loginDBManager = new LoginDBManager(ctx);

        // Requires arguments to have been set, as newInstance does; a null "url" entry falls back
        // to the main page.
        Bundle b = this.getArguments();
        url = b.getString("url");
        if (url == null) url = TVUTState.getMainPage(ctx);

        infoItem = b.getParcelable("infoItem");
        tvutData = b.getParcelable("tvutData");

        // Parsing here only feeds the log line.
        Uri uri = Uri.parse(url);
        if (uri != null)
        {
            Log.e(TAG, "getProtocol=[" + uri.getScheme() + "], getHost=[" + uri.getHost() + "], total=[" + url + "]");
        }

        // Must be read before initWebView, which branches on it.
        androidVersion = Build.VERSION.SDK_INT;

        try
        {
            // Focus goes to the activity's home button; any failure in the lookup is ignored.
            ImageButton btnHome = (ImageButton) getActivity().findViewById(R.id.top_btn_home);
            if (btnHome != null)
            {
                btnHome.requestFocus();
            }
        }
        catch (Exception e) { }

        // Both views are looked up through the activity's window, so the fragment's view must
        // already be attached.
        progressbar = (ImageView) getActivity().findViewById(R.id.top_progress_bar);
        webView = (WebView) getActivity().findViewById(R.id.fragment_home_webview);
        initWebView(webView);

        // When offline nothing is loaded and the WebView stays empty.
        if (TVUTState.getNetworkState(ctx))
        {
            // Cookies are adjusted for the URL before the request goes out.
            TVUTCookieManager.modifyCookie(ctx, url);
            webView.loadUrl(url);
            // Starting on the main page leaves no back entries behind it.
            if (TVUTState.getMainPage(ctx).equals(url)) webView.clearHistory();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only logs; no reload is attempted.
        if (url == null || url.isEmpty())
        {
            Log.e(TAG, "[onResume] url is empty.");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Destroying and nulling the WebView makes later load() calls do nothing and callEvent()
        // throw.
        if (webView != null)
        {
            webView.destroy();
            webView = null;
        }

        if (btnCallback != null)
        {
            // Top buttons are re-enabled when this screen goes away.
            btnCallback.onCallTopBtnEnableListener(true);
        }

        super.onDestroy();
    }

    /**
     * Returns true when it consumed the back press by going back in web history; false (on the
     * home page or with no history) lets the caller handle it.
     */
    public boolean pageBack()
    {
        Log.e(TAG, "Webview Url=[" + webView.getUrl() + "], isHomePage=[" + TVUTState.isHomePage() + "]");
        if (!TVUTState.isHomePage() && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns to the main page without growing history where possible.
     */
    public void clearHistory()
    {
        if (!TVUTState.isHomePage())
        {
            WebBackForwardList list = webView.copyBackForwardList();
            boolean isFind = false;
            // Scans entries older than the current one from the oldest up, so the earliest
            // main-page entry wins; for example, current index 4 with the main page at index 1
            // gives goBackOrForward(-3).
            for (int i = 0; i < list.getCurrentIndex(); i++)
            {
                String url = list.getItemAtIndex(i).getOriginalUrl();
                if (TVUTState.getMainPage(ctx).equals(url))
                {
                    Log.e(TAG, "goback=[" + i + "]");
                    // goBackOrForward takes a step count relative to the current entry
                    webView.goBackOrForward(i - list.getCurrentIndex());
                    isFind = true;
                    break;
                }
            }

            // With no main-page entry behind the current one, the main page is loaded as a new
            // entry.
            if (!isFind)
            {
                webView.loadUrl(TVUTState.getMainPage(ctx));
            }
        }
    }

    /**
     * Does nothing when url is null or the WebView has been destroyed; cookies are adjusted before
     * loading.
     */
    public void load(String url)
    {
        if (url != null && webView != null)
        {
            TVUTCookieManager.modifyCookie(ctx, url);
            webView.loadUrl(url);
        }
    }

    /**
     * Applies settings, registers the three JavaScript bridges and installs the chrome and view
     * clients.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(WebView webView)
    {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setBuiltInZoomControls(true);

        // API 11 and up hides the on-screen zoom buttons while keeping pinch zoom; API 9 and 10
        // use reflection; API 8 and below keep the default buttons.
        if (androidVersion > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            webView.getSettings().setDisplayZoomControls(false);
        }
        else if (androidVersion > Build.VERSION_CODES.FROYO && androidVersion <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            setZoomControlGone(webView);
        }

        // Together these lay pages out on a wide viewport and start zoomed out to fit the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // From API 21, http resources on https pages are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Page scripts reach these objects as window.android, window.JSBridge and
        // window.kbsapplogon.
        webView.addJavascriptInterface(new AndroidBridge(), "android");
        webView.addJavascriptInterface(new JSBridge(), "JSBridge");
        webView.addJavascriptInterface(new KbsSSOScriptInterface(ctx, kbsSsoManager, loginDBManager), "kbsapplogon");

        // API 14 and up keeps page text at 100% regardless of the system font scale.
        if (androidVersion > Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            webView.getSettings().setTextZoom(100);
        }

        if (androidVersion < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // Drives the loading animation, the page title and JavaScript dialogs.
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Any progress below 100 keeps the animation running; 100 hides it.
                if (progress < 100)
                {
                    startLoadingAnim();
                }
                else
                {
                    stopLoadingAnim();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                // Built only once; infoId -1 and type "url" mark an item for an ad-hoc page, and
                // without tvutData the genre is "other", the recognition time is now and
                // historyKey is -1.
                if (infoItem == null)
                {
                    infoItem = new TVUTInfoItem();
                    infoItem.infoType = "url";
                    infoItem.infoId = -1;

                    if (tvutData != null)
                    {
                        infoItem.setTVUTProgramData(tvutData);
                        infoItem.infoImgUrl = tvutData.programMainImage;
                        infoItem.historyKey = tvutData.historyKey;
                    }
                    else
                    {
                        infoItem.programGenre = "other";
                        infoItem.programRecogDate = System.currentTimeMillis();
                        infoItem.historyKey = -1L;
                    }
                }

                infoItem.infoName = title;

                // getUrl can still be null at this point, so page state is only updated once a URL
                // exists.
                String url = view.getUrl();
                if (url != null)
                {
                    TVUTState.setNowPage(url);
                    onCallTopBackBtnEnable(view);
                    infoItem.infoUrl = url;
                }

                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                // A console message naming one of these function names is treated as a page
                // without the event functions, and the activity is sent four nulls so it does not
                // wait for values.
                if (consoleMessage != null && consoleMessage.message() != null)
                {
                    if (consoleMessage.message().contains("getAndroidAnswerValue"))
                    {
                        Log.w(TAG, "Invalid EventPage.");
                        callback.onCallJavaScriptListener(null, null, null, null);
                    }
                    else if (consoleMessage.message().contains("getAndroidAnswerTrueValue"))
                    {
                        Log.w(TAG, "Invalid EventPage.");
                        callback.onCallJavaScriptListener(null, null, null, null);
                    }
                    else if (consoleMessage.message().contains("returnEventId"))
                    {
                        Log.w(TAG, "Invalid EventPage.");
                        callback.onCallJavaScriptListener(null, null, null, null);
                    }
                    else if (consoleMessage.message().contains("returnUrlValue"))
                    {
                        Log.w(TAG, "Invalid EventPage.");
                        callback.onCallJavaScriptListener(null, null, null, null);
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }

            // The script stays blocked until OK confirms the JsResult; the dialog cannot be
            // cancelled, so confirm is always reached, and returning true tells the WebView the
            // alert was handled here.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                new AlertDialog.Builder(ctx)
                        .setTitle(ctx.getResources().getString(R.string.common_web_alert_title))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            // OK confirms and Cancel cancels, which becomes true or false for the page's confirm()
            // call.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
            {
                new AlertDialog.Builder(ctx)
                        .setTitle(ctx.getResources().getString(R.string.common_web_alert_title))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                result.cancel();
                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });

        // Handles the network check, page-state updates and link routing.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.e(TAG, "[onPageStarted] url : " + url);
                // Cookies are rewritten for every load, including redirects, before the network
                // check.
                TVUTCookieManager.modifyCookie(ctx, url);
                if (TVUTState.getNetworkState(ctx))
                {
                    TVUTState.setNowPage(url);
                    onCallTopBackBtnEnable(view);
                    super.onPageStarted(view, url, favicon);
                }
                else
                {
                    // Offline, the load is stopped and a network dialog is shown: a new one is
                    // created when none exists or the last one was closed.
                    view.stopLoading();
                    if (networkDialog == null)
                    {
                        networkDialog = AlertDialogManager.getAlartNetworkStatusDialog(ctx);
                        networkDialog.show();
                    }
                    else if (!networkDialog.isShowing())
                    {
                        networkDialog = AlertDialogManager.getAlartNetworkStatusDialog(ctx);
                        networkDialog.show();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.e(TAG, "[onPageFinished] url : " + url);
                // Page state is only refreshed once infoItem exists; the URL from the view
                // replaces the callback's URL so redirects are reflected.
                if (infoItem != null)
                {
                    url = view.getUrl();
                    if (url != null)
                    {
                        infoItem.infoUrl = url;
                    }
                    TVUTState.setNowPage(url);

                    onCallTopBackBtnEnable(view);
                    TVUTCookieManager.logCookie(ctx, url);
                }
                super.onPageFinished(view, url);
            }

            // Returning true means the app handled the link and the WebView does not load it;
            // returning false lets the WebView load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // This link never loads; it only asks the activity to pick an image.
                if (url.startsWith("tvut://comment/uploadImage"))
                {
                    if (callback != null)
                    {
                        callback.onCallImageUpload();
                    }

                    return true;
                }

                Uri uri = Uri.parse(url);

                if (uri != null)
                {
                    Log.e(TAG, "shouldOverrideUrlLoading=[" + url + "]" + ", getProtocol=[" + uri.getScheme() + "], getHost=[" + uri.getHost() + "]");
                }

                // Each routed link records a page view under today's date in yyyyMMdd form, so all
                // links on one day share a key.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                dbManager.addPageView(dateFormat.format(new Date()));

                // "https" also starts with "http", so both web schemes skip this branch; anything
                // else, such as intent: or market: links, is handed to other apps.
                if (! url.toLowerCase().startsWith("http"))
                {
                    // scheme
                    String[] schemes = url.split(";");

                    String appPackageName = null;

                    if (schemes.length > 0)
                    {
                        for (String itemData : schemes)
                        {
                            if (itemData.contains("package="))
                            {
                                appPackageName = itemData.substring("package=".length());
                                break;
                            }
                        }
                    }

                    // Each helper that reports it handled the link ends routing here.
                    if (TVUTApplicationUtil.checkAppAndGoMarket(ctx, appPackageName))
                    {
                        return true;
                    }

                    // intent
                    if (TVUTApplicationUtil.checkOtherApplication(ctx, url))
                    {
                        return true;
                    }

                    try
                    {
                        // Clearing component and selector and adding the browsable category means
                        // only activities that accept browsable links by action and data can be
                        // started, not a component named in the link.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    }
                    catch (Exception e)
                    {
                        // A link that does not parse as an intent URI is tried as a plain view of
                        // the raw URI; false is returned only when that also fails, leaving the
                        // WebView to try it.
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            return true;
                        }
                        catch (Exception e1)
                        {
                            return false;
                        }
                    }
                }
                else if (!isAppHost(uri.getHost()))
                {
                    // other sites open in the browser, away from the page bridges
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                }
                else
                {
                    // App hosts keep loading in this WebView with their cookies adjusted first.
                    TVUTCookieManager.modifyCookie(ctx, url);
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    public static boolean isAppHost(String host)
    {
        for (String appHost : APP_HOSTS)
        {
            if (appHost.equalsIgnoreCase(host))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the event chain by calling the page's getAndroidAnswerValue; the page is expected to
     * reply through the android bridge, and the activity receives the result later through
     * onCallJavaScriptListener.
     */
    public void callEvent() throws Exception
    {
        if (webView != null)
        {
            webView.loadUrl("javascript:getAndroidAnswerValue()");
        }
        else
        {
            throw new Exception("WebView is null.");
        }
    }

    /**
     * Decodes the file at full size and passes the bitmap on.
     */
    public void uploadImage(String file)
    {
        uploadImage(BitmapFactory.decodeFile(file));
    }

    public void uploadImage(final Bitmap bitmap)
    {
        // Without a WebView the image is dropped and no dialog is shown.
        if (webView != null)
        {
            if (progressDialog == null || !progressDialog.isShowing())
            {
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.common_dialog_loding));
                progressDialog.show();
            }

            // The work is posted 500 ms later on the handler's thread, so the progress dialog has
            // a chance to appear before the encoding.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The page gets both the full image and a thumbnail scaled to the crop size,
                    // each as JPEG.
                    Bitmap bmp = Bitmap.createScaledBitmap(bitmap, ImageCropActivity.CROP_THUMB_WIDTH, ImageCropActivity.CROP_THUMB_HEIGHT, true);
                    byte[] fullImgBytes = BitmapUtil.bitmapToByteArray(bitmap, Bitmap.CompressFormat.JPEG);
                    byte[] thumImgBytes = BitmapUtil.bitmapToByteArray(bmp, Bitmap.CompressFormat.JPEG);
                    // NO_WRAP keeps each Base64 string on one line, and Base64 has no quote
                    // characters, so both fit inside the single-quoted JavaScript arguments.
                    String fullImg = Base64.encodeToString(fullImgBytes, Base64.NO_WRAP);
                    String thumImg = Base64.encodeToString(thumImgBytes, Base64.NO_WRAP);

                    webView.loadUrl("javascript:returnImageWithThumbnail('" + fullImg + "','" + thumImg + "')");

                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                }
            }, 500);
        }
    }

    /**
     * Replaces the WebView's private zoom-buttons field with a controller whose controls are
     * hidden; any reflection failure is printed and leaves the default controls.
     */
    private void setZoomControlGone(View view)
    {
        Field mZoomButtonsController;

        try
        {
            mZoomButtonsController = WebView.class.getDeclaredField("mZoomButtonsController");
            mZoomButtonsController.setAccessible(true);
            ZoomButtonsController  zoomController = new ZoomButtonsController(view);
            zoomController.getZoomControls().setVisibility(View.GONE);

            try
            {
                mZoomButtonsController.set(view, zoomController);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts only when not already running, so repeated progress callbacks don't restart the
     * animation.
     */
    private void startLoadingAnim()
    {
        if (anim == null)
        {
            progressbar.setBackgroundResource(R.drawable.web_loading_animation);
            anim = (AnimationDrawable) progressbar.getBackground();
        }

        if (!anim.isRunning())
        {
            progressbar.setVisibility(View.VISIBLE);
            anim.start();
        }
    }

    private void stopLoadingAnim()
    {
        if (anim != null)
        {
            if (anim.isRunning())
            {
                anim.stop();
            }
        }

        // INVISIBLE rather than GONE keeps the top bar's layout unchanged.
        progressbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects animation frame number progress; values of 84 and above leave the frame unchanged.
     */
    private void setProgress(int progress)
    {
        if (anim == null)
        {
            progressbar.setBackgroundResource(R.drawable.web_loading_animation);
            anim = (AnimationDrawable) progressbar.getBackground();
        }

        if (progress < 84)
        {
            anim.selectDrawable(progress);
        }
    }

    /**
     * Exposed as window.JSBridge; otherBrowser opens a URL in another app with a view intent.
     */
    private class JSBridge
    {
        @JavascriptInterface
        public void otherBrowser(String url)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Exposed as window.android. Its fields hold the event chain's values: returnAnswer calls
     * getAndroidAnswerTrueValue, returnAnswerTrue calls getAndroidEventIdValue, returnEventId
     * calls getAndroidUrlValue, and returnUrlValue passes all four to the activity. Each step
     * posts to the handler because the WebView may only be called on its own thread. The fields
     * persist between runs and are overwritten by the next chain.
     */
    private class AndroidBridge
    {
        private String answer;
        private String trueAnswer;
        private String eventId;
        private String requestUrl;

        @JavascriptInterface
        public void returnAnswer(final String value)
        {
            answer = value;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(TAG, "getAndroidAnswerValue(" + value + ")");
                    webView.loadUrl("javascript:getAndroidAnswerTrueValue()");
                }
            });
        }

        @JavascriptInterface
        public void returnAnswerTrue(final String value)
        {
            trueAnswer = value;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(TAG, "getAndroidAnswerTrueValue(" + value + ")");
                    webView.loadUrl("javascript:getAndroidEventIdValue()");
                }
            });
        }

        @JavascriptInterface
        public void returnEventId(final String value)
        {
            eventId = value;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(TAG, "getAndroidEventIdValue(" + value + ")");
                    webView.loadUrl("javascript:getAndroidUrlValue()");
                }
            });
        }

        @JavascriptInterface
        public void returnUrlValue(final String value)
        {
            requestUrl = value;
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(TAG, "getAndroidUrlValue(" + value + ")");
                    callback.onCallJavaScriptListener(answer, trueAnswer, eventId, requestUrl);
                }
            });
        }

        /**
         * Posts the image-pick request to the activity on the handler's thread.
         */
        @JavascriptInterface
        public void getImage()
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.d(TAG, "getImage()");
                    callback.onCallImageUpload();
                }
            });
        }

        /**
         * Starts the view intent directly from the bridge thread, without posting.
         */
        @JavascriptInterface
        public void otherBrowser(String url)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri u = Uri.parse(url);
            Log.d(TAG, "[otherBrowser] " + u.toString());
            intent.setData(u);
            startActivity(intent);
        }

        /**
         * A bridge alert replaces any still-visible one instead of stacking.
         */
        @JavascriptInterface
        public void alert(final String msg)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
            if (javascriptDialog != null && javascriptDialog.isShowing())
            {
                javascriptDialog.dismiss();
            }

            javascriptDialog = AlertDialogManager.getAlartEventDialog(ctx, msg, null);
            javascriptDialog.show();
                }
            });
        }
    }

    /**
     * Back is enabled only when the WebView has history and the current page is not the home page;
     * without a listener nothing happens.
     */
    private void onCallTopBackBtnEnable(WebView view)
    {
        if (btnCallback != null)
        {
            if (view.canGoBack())
            {
                btnCallback.onCallTopBackBtnEnableListener(!TVUTState.isHomePage());
            }
            else
            {
                btnCallback.onCallTopBackBtnEnableListener(false);
            }
        }
    }
}
