/*
 * Wraps a twitter4j client configured with the app consumer key and secret, and keeps OAuth tokens
 * in the SNSUtil store named "twitter" so that separate instances share them. Sign-in takes two
 * calls: getAuthorizationURL saves a request token and returns the page to show, then
 * setOAuthVerifier rebuilds that request token from storage and saves the access token obtained
 * with the verifier. A later instance restores the stored access token in its constructor. The
 * remaining methods load the user profile, search by hashtag with paging, and post tweets.
 */
package com.talsara.sns.twitter;

import android.content.Context;

import com.talsara.sns.SNSUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.tvut.util.Log;

import twitter4j.GeoLocation;
import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * 트위터 연동 Manager (twitter4j)
 * 인증 토큰은 SNSUtil(SharedPreferences "twitter")에 저장하여 다른 화면의 Manager 가 이어서 사용한다.
 */
public class TwitterManager {
	private static final String TAG = "TwitterManager";

	/// OAuth 인증 후 돌아오는 주소 (TwitterActivity 의 WebView 가 가로챈다)
	public static final String TWITTER_CALLBACK_URL = "tvut-twitter://callback";

	/// 앱 Consumer Key/Secret (발급 값은 소스에 없음: 자리표시 값)
	private static final String CONSUMER_KEY = "TVUT_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "TVUT_TWITTER_CONSUMER_SECRET";

	/**
	 * getAuthorizationURL writes the request pair and setOAuthVerifier reads it; setOAuthVerifier
	 * writes the access pair and the constructor reads it.
	 */
	private static final String PREF_NAME = "twitter";
	private static final String KEY_REQUEST_TOKEN = "requestToken";
	private static final String KEY_REQUEST_SECRET = "requestTokenSecret";
	private static final String KEY_ACCESS_TOKEN = "accessToken";
	private static final String KEY_ACCESS_SECRET = "accessTokenSecret";

	/**
	 * Sent with the request-token call as the address to return to after authorization.
	 */
	private final String callbackUrl;
	private final SNSUtil pref;
	private final Twitter twitter;
	private User user = null;
	private QueryResult lastResult = null;

	public TwitterManager(Context ctx, String callbackUrl) {
		this.callbackUrl = callbackUrl;
		this.pref = new SNSUtil(ctx, PREF_NAME);

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(CONSUMER_KEY);
		cb.setOAuthConsumerSecret(CONSUMER_SECRET);
		this.twitter = new TwitterFactory(cb.build()).getInstance();

		String token = pref.loadData(KEY_ACCESS_TOKEN);
		// An empty stored token counts as not signed in and leaves the client without an access
		// token.
		if (token.length() > 0) {
			twitter.setOAuthAccessToken(new AccessToken(token, pref.loadData(KEY_ACCESS_SECRET)));
		}
	}

	/** Request Token 을 받아 저장하고 인증 페이지 주소를 돌려준다. */
	public String getAuthorizationURL() throws TwitterException {
		// Clears any restored access token before asking for a new request token.
		twitter.setOAuthAccessToken(null);
		RequestToken requestToken = twitter.getOAuthRequestToken(callbackUrl);
		pref.storeData(KEY_REQUEST_TOKEN, requestToken.getToken());
		pref.storeData(KEY_REQUEST_SECRET, requestToken.getTokenSecret());
		return requestToken.getAuthorizationURL();
	}

	/** 인증 Verifier 로 Access Token 을 받아 저장한다. 실패하면 TwitterException 을 던진다. */
	public void setOAuthVerifier(String oauthVerifier) throws TwitterException {
		RequestToken requestToken = new RequestToken(pref.loadData(KEY_REQUEST_TOKEN), pref.loadData(KEY_REQUEST_SECRET));
		try {
			AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
			pref.storeData(KEY_ACCESS_TOKEN, accessToken.getToken());
			pref.storeData(KEY_ACCESS_SECRET, accessToken.getTokenSecret());
		} catch (TwitterException e) {
			Log.e(TAG, "[setOAuthVerifier] " + e.getMessage());
			// Logged and rethrown so the caller still learns of the failure; no access token is
			// stored in that case.
			throw e;
		}
	}

	public User getUserData() throws TwitterException {
		// Cached, so getUserName and getUserProFileImageURL return null until this call has
		// succeeded.
		user = twitter.verifyCredentials();
		return user;
	}

	public String getUserName() {
		return user == null ? null : user.getName();
	}

	public String getUserProFileImageURL() {
		return user == null ? null : user.getProfileImageURL();
	}

	/** 해시태그 검색 (첫 페이지) */
	public List<Status> search(String hashTag) throws TwitterException {
		lastResult = twitter.search(new Query(hashTag));
		return lastResult.getTweets();
	}

	/** 직전 검색의 다음 페이지 */
	public List<Status> searchNext() throws TwitterException {
		// Returns an empty list when no search has run yet or the last page was reached; each call
		// replaces lastResult, so repeated calls move forward page by page.
		if (lastResult == null || !lastResult.hasNext()) {
			return new ArrayList<Status>();
		}
		lastResult = twitter.search(lastResult.nextQuery());
		return lastResult.getTweets();
	}

	/** 트윗 작성 (위치가 있으면 함께 보낸다) */
	public Status updateStatus(String text, GeoLocation location) throws TwitterException {
		StatusUpdate update = new StatusUpdate(text);
		// Without a location the tweet is sent with text only.
		if (location != null) {
			update.setLocation(location);
		}
		return twitter.updateStatus(update);
	}
}
