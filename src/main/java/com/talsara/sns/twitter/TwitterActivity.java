/*
 * Runs the Twitter OAuth sign-in inside a WebView. onCreate creates a TwitterManager and starts
 * AuthTask, which fetches the authorization URL off the UI thread and then loads it, or shows a
 * failure toast and finishes. The WebViewClient lets ordinary pages load but intercepts the
 * callback URL. It then forwards oauth_verifier, plus oauth_token when linking an account, to the
 * next screen and closes; the verifier is not exchanged for an access token here.
 */
package com.talsara.sns.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talsara.sns.LoginDBManager;

import kr.co.branetor.tvut.LoginInfoActivity;
import kr.co.branetor.tvut.LoginResultActivity;
import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.util.Log;

import twitter4j.TwitterException;

/**
 * 트위터 OAuth 인증 화면 (WebView)
 * 인증 후 콜백 주소로 이동하면 LoginResultActivity 로, 계정 연결(loginInfo)인 경우 LoginInfoActivity 로 간다.
 */
public class TwitterActivity extends Activity {
	private static final String TAG = "TwitterActivity";

	private WebView webView;
	private boolean loginInfo = false;
	private TwitterManager twitterManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);

		loginInfo = getIntent().getBooleanExtra(LoginInfoActivity.EXTRA_KEY_LOGININFO, false);

		webView = (WebView) findViewById(R.id.twitter_webview);
		// webViewClient is set by a field initializer, so it is already built when onCreate runs.
		webView.setWebViewClient(webViewClient);

		twitterManager = new TwitterManager(this, TwitterManager.TWITTER_CALLBACK_URL);
		new AuthTask().execute();
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith(TwitterManager.TWITTER_CALLBACK_URL)) {
				return false;
			}
			Uri uri = Uri.parse(url);
			String oauthToken = uri.getQueryParameter("oauth_token");
			String oauthVerifier = uri.getQueryParameter("oauth_verifier");

			// With no verifier, for example when the user declines, no next screen opens, but the
			// activity still finishes.
			if (oauthVerifier != null) {
				Intent intent;
				if (loginInfo) {
					intent = new Intent(TwitterActivity.this, LoginInfoActivity.class);
					// CLEAR_TOP returns to an existing LoginInfoActivity instead of stacking a new
					// one on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oauth_token", oauthToken);
				} else {
					intent = new Intent(TwitterActivity.this, LoginResultActivity.class);
				}
				intent.putExtra("snsType", LoginDBManager.DEF_SNS_TWITTER);
				intent.putExtra("oauth_verifier", oauthVerifier);
				startActivity(intent);
			}
			finish();
			// Returning true stops the WebView from trying to load the custom-scheme callback
			// itself.
			return true;
		}
	};

	/** Request Token 을 받아 인증 페이지를 연다. */
	private class AuthTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				return twitterManager.getAuthorizationURL();
			} catch (TwitterException e) {
				Log.e(TAG, "[AuthTask] " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String url) {
			if (url == null) {
				Toast.makeText(TwitterActivity.this, R.string.twitter_auth_fail, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			webView.loadUrl(url);
		}
	}
}
