/*
 * Hosts the KBS SSO login page in a full-screen WebView built in code. JavaScript is turned on and
 * a KbsSSOScriptInterface is exposed under the name kbsapplogon, so the page can report the login
 * result by calling it. The page URL is the SSO login base followed by the kbs_sso_svccode string
 * resource.
 */
package com.talsara.sns.kbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsara.sns.LoginDBManager;

import kr.co.branetor.sso.tvut.KbsSSOScriptInterface;
import kr.co.branetor.sso.tvut.KbsSsoManager;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * KBS SSO 로그인 웹 페이지.
 * 페이지가 kbsapplogon (KbsSSOScriptInterface) 으로 로그인 결과를 알려 준다.
 */
public class KbsActivity extends Activity {

	private WebView webView;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		setContentView(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than opening an
		// external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new KbsSSOScriptInterface(this, KbsSsoManager.getSingleInstance(this), new LoginDBManager(this)), "kbsapplogon");

		webView.loadUrl(TVUTState.URL_KBS_SSO_LOGIN + getString(R.string.kbs_sso_svccode));
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and leaves the activity only when no history remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
