/*
 * Shows the sign-up web page in a WebView and sets cookies through TVUTCookieManager before the
 * first load. It sets them again for each page the view starts or navigates to. The url travels in
 * the fragment arguments from newInstance to onActivityCreated, where the web view is set up and
 * loaded, and onDestroy releases it. The host activity must implement OnCallJavaScriptListener.
 */
package kr.co.branetor.tvut.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTCookieManager;

/**
 * 가입 웹 페이지 Fragment (HomeFragment 와 같은 쿠키로 연다).
 */
public class AmRegistFragment extends Fragment
{
    private final static String TAG = "AmRegistFragment";

    private Context ctx = null;
    private OnCallJavaScriptListener callback;

    private WebView webView = null;
    private String url = null;

    public interface OnCallJavaScriptListener
    {
        void onCallJavaScriptListener(String answer, String trueAnswer, String eventId, String requestUrl);
    }

    public static AmRegistFragment newInstance(String url, TVUTInfoItem infoItem)
    {
        AmRegistFragment frag = new AmRegistFragment();

        // Only the url goes into the arguments; the infoItem parameter is not stored.
        Bundle b = new Bundle();
        b.putString("url", url);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement the listener makes attaching fail with a
            // ClassCastException that names the host.
            callback = (OnCallJavaScriptListener) activity;
        }
        catch (ClassCastException ex)
        {
            throw new ClassCastException(activity.toString() + " must implement OnCallJavaScriptListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reuses the home layout, so the web view is looked up by the home web view id.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ctx = getActivity();
        // The arguments set by newInstance are required here; a fragment built without them has no
        // url to read.
        url = getArguments().getString("url");

        webView = (WebView) getView().findViewById(R.id.fragment_home_webview);
        initWebView(webView);

        // Cookies are adjusted for the url before the first request; the client below repeats this
        // for each later page.
        TVUTCookieManager.modifyCookie(ctx, url);
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy()
    {
        if (webView != null)
        {
            // Destroyed and cleared so no later code touches a released web view.
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView)
    {
        webView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode lays pages out at their own width and zooms out to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Log.d(TAG, "[onPageStarted] url : " + url);
                // Runs for every page start, including redirects, so each page is requested with
                // its cookies adjusted.
                TVUTCookieManager.modifyCookie(ctx, url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                TVUTCookieManager.modifyCookie(ctx, url);
                // Returning the default result leaves the navigation inside this web view after
                // the cookies are adjusted.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }
}
