/*
 * Shows the web page named by the "url" intent extra in a borderless, transparent window sized to
 * the screen height minus the status bar. onCreate sizes the window, configures the WebView,
 * adjusts cookies for the URL, starts the load, and then shows a loading dialog that
 * onPageFinished dismisses and the back key can dismiss first. Any navigation the page starts
 * closes the popup: links to an app host or without an http scheme go to HomeActivity as
 * "popupReceiveUrl", and other http links open in an external viewer. The close button records the
 * end-of-today flag in the database only when todayChecked is true.
 */
package kr.co.branetor.tvut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Field;

import kr.co.branetor.tvut.dialog.AlertDialogManager;
import kr.co.branetor.tvut.fragment.HomeFragment;
import kr.co.branetor.tvut.util.TVUTCookieManager;
import kr.co.branetor.tvut.util.TVUTDatabaseManager;
import kr.co.branetor.tvut.util.TVUTState;

public class RecogPopupActivity extends Activity
{
    private static final String TAG = "MainPopupActivity";

    // 화면 요소들.
    private ProgressDialog progressDialog;
    private WebView wvPopup;
    private Button btnClose;
    private ImageView ivTodayCloseCheckbox;
    private TextView tvToday;

    /**
     * When true, the close button stores the end-of-today flag before finishing; it starts false,
     * so a plain close records nothing.
     */
    private boolean todayChecked = false;

    private Context ctx = null;
    private TVUTDatabaseManager tvutDBMnager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 팝업 타이틀바 숨기기.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 백그라운드 투명하게 설정.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 팝업창 레이아웃 연결.
        setContentView(R.layout.dialog_main_popup_layout);

        // 팝업창의 크기 설정을 위한 디스플레이.
        initDisplay();

        ctx = this;

        Intent intent = getIntent();
        String loadUrl = intent.getStringExtra("url");

        tvutDBMnager = new TVUTDatabaseManager(ctx);

        ivTodayCloseCheckbox = (ImageView) findViewById(R.id.main_popup_checkbox);
        tvToday = (TextView) findViewById(R.id.main_popup_text);
        // INVISIBLE rather than GONE, so both views keep their layout space while hidden.
        ivTodayCloseCheckbox.setVisibility(View.INVISIBLE);
        tvToday.setVisibility(View.INVISIBLE);

        // 팝업 하단 버튼.
        btnClose = (Button) findViewById(R.id.main_popup_btn_close);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // 오늘 여기까지 보기 선택시, 오늘 하루 더 이상 마인 팝업 보이지 않게 한다.
                if(todayChecked) tvutDBMnager.setEndOfTodayPopupShow();
                // 팝업 종료.
                finish();
            }
        });

        initWebView();
        // Cookies for the URL are changed before loadUrl so the first request already carries
        // them.
        TVUTCookieManager.modifyCookie(ctx, loadUrl);
        wvPopup.loadUrl(loadUrl);

        try
        {
            // The dialog can be cancelled with the back key but not by touching outside; if
            // creating it throws, the error is only printed and the page keeps loading without a
            // dialog.
            progressDialog = ProgressDialog.show(ctx, null, "Loading...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onBackPressed()
    {
        // The first back press while loading only closes the dialog; the popup itself closes on a
        // later press.
        if( progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * 팝업창의 크기 지정을 위한 디스플레이 크기 설정.
     */
    private void initDisplay()
    {
        int deviceWidth, deviceHeight;
        // 팝업창을 화면 크기 기반으로 설정하기 위한 작업.
        Display displayWidget = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        int statusBarHeight = getStatusBarHeight();

        // Before API 13 the size comes from getWidth/getHeight, later from getSize. For example, a
        // 1080x1920 display with a 63 px status bar gives 1080x1857; if no status bar height is
        // found, the height becomes (int)(1920*0.96) = 1843.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            deviceWidth = (int) (displayWidget.getWidth() * 1.0);

            if (statusBarHeight != 0)
            {
                deviceHeight = displayWidget.getHeight() - statusBarHeight;
            }
            else
            {
                deviceHeight = (int) (displayWidget.getHeight() * 0.96);
            }
        }
        else
        {
            Point size = new Point();
            displayWidget.getSize(size);

            deviceWidth = (int) (size.x * 1.0);

            if (statusBarHeight != 0)
            {
                deviceHeight = size.y - statusBarHeight;
            }
            else
            {
                deviceHeight = (int) (size.y * 0.96);
            }
        }

        // Activity 화면 크기 조절.
        getWindow().getAttributes().width = deviceWidth;
        getWindow().getAttributes().height = deviceHeight;
    }

    /**
     * 단말의 statusbar 두께를 리턴해 준다.
     * @return 상태바의 두께.
     */
    public int getStatusBarHeight()
    {
        int result = 0;
        // Looks up the platform dimension by name; a zero id means it was not found, so 0 is
        // returned and initDisplay falls back to 96% of the height.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0)
        {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * 팝업창 webview 설정.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        wvPopup = (WebView) findViewById(R.id.main_popup_webview);
        wvPopup.setHorizontalScrollBarEnabled(false);
        wvPopup.setVerticalScrollBarEnabled(false);

        // Pinch zoom stays on while the on-screen zoom buttons are hidden: on API 11+ with
        // setDisplayZoomControls, on API 9-10 through setZoomControlGone, and on API 8 or lower
        // the buttons remain.
        wvPopup.getSettings().setBuiltInZoomControls(true);

        //API Lv 11 - 화면에 나타나는 zoom in / zoom out 버튼 없애기
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            wvPopup.getSettings().setDisplayZoomControls(false);
        }
        else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT<= Build.VERSION_CODES.GINGERBREAD_MR1 )
        {
            setZoomControlGone(wvPopup);
        }


        // Together these lay the page out at its own viewport width and zoom out so the whole
        // width fits the popup.
        wvPopup.getSettings().setLoadWithOverviewMode(true);
        wvPopup.getSettings().setUseWideViewPort(true);

        wvPopup.getSettings().setPluginState(WebSettings.PluginState.ON);
        wvPopup.getSettings().setJavaScriptEnabled(true);

        // 기본 캐시 모드 사용.
        wvPopup.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // API 17 부터는 @JavascriptInterface 메서드만 스크립트에 드러난다 (그 아래에서는 Activity 전체가 드러난다).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Scripts reach this object under the name "android"; below API 17 no interface is
            // registered at all.
            wvPopup.addJavascriptInterface(this.ctx, "android");
        }

        // 팝업 화면은 클릭 되지 않게 설정.
        wvPopup.setClickable(false);

        wvPopup.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
            }
        });

        wvPopup.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Network state is checked on every page start; when offline, the load is stopped
                // and the network alert is shown instead.
                if(TVUTState.getNetworkState(ctx))
                {
                    super.onPageStarted(view, url, favicon);
                }
                else
                {
                    view.stopLoading();
                    AlertDialogManager.getAlartNetworkStatusDialog(ctx).show();
                }
            }

            /**
             * 내부 브라우져 처리 로직
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The active-popup state is cleared before leaving, since every branch below
                // finishes this activity.
                TVUTState.setActivePopup(false);

                Intent intent = new Intent(ctx, HomeActivity.class);
                // REORDER_TO_FRONT brings an existing HomeActivity instance forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("popupReceiveUrl", url);
                // The lowercase check covers both http and https. A link with an http(s) scheme
                // whose host isAppHost rejects is replaced by an ACTION_VIEW intent, while a
                // custom-scheme link or one to an app host stays on the HomeActivity intent.
                if (url.toLowerCase().startsWith("http") && !HomeFragment.isAppHost(Uri.parse(url).getHost()))
                {
                    // 다른 사이트는 홈 화면의 스크립트 연결 없이 브라우저로 연다.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }

                view.stopLoading();

                startActivity(intent);

                finish();

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Nulling the field after dismissing means later page finishes skip this block and
                // onBackPressed no longer sees a showing dialog.
                if(progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * API Lv 10 이하에서 우측하단 zoom-in/out 버튼 GONE처리를 위한 코드
     * @param _view zoom 버튼을 숨길 WebView
     */
    public void setZoomControlGone(View _view)
    {
        // Replaces the zoom controller stored in WebView's "mZoomButtonsController" field with a
        // new one whose controls are GONE. getDeclaredField throws NoSuchFieldException when the
        // field does not exist, and this and every other failure is only printed, leaving the
        // WebView unchanged.
        Class classType;
        Field field;

        try
        {
            classType = WebView.class;
            field = classType.getDeclaredField("mZoomButtonsController");

            if(field != null)
            {
                // This allows the reflective write below even though the field is not public.
                field.setAccessible(true);

                ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(_view);
                mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
                try
                {
                    field.set(_view, mZoomButtonsController);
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
}
