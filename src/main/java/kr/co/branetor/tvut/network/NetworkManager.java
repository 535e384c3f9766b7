/*
 * Sends the app's HTTP calls through one Volley RequestQueue owned by a process-wide singleton.
 * getInstance builds the manager once from the application context, and the constructor starts a
 * queue with a 1 MB disk cache. Each request method builds a JsonObjectRequest, adds it to that
 * queue and returns at once. On success the JSON reply is turned back into text and handed to the
 * matching helper's parse method, and the parsed value goes to the caller's listener; network
 * failures and parse JSONExceptions both end in onError. cancelRequestAll and clearNetworkManager
 * act on the same shared queue, so after clearNetworkManager callers must call getInstance again
 * before sending more requests.
 */
package kr.co.branetor.tvut.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import kr.co.branetor.tvut.item.AppInfo;
import kr.co.branetor.tvut.item.LogInResult;
import kr.co.branetor.tvut.item.NoticeItem;
import kr.co.branetor.tvut.item.RadioItem;
import kr.co.branetor.tvut.item.SearchResult;
import kr.co.branetor.tvut.network.helper.AppInfoCheckHelper;
import kr.co.branetor.tvut.network.helper.AppLoginHelper;
import kr.co.branetor.tvut.network.helper.LeaveMemberHelper;
import kr.co.branetor.tvut.network.helper.LeaveMemberHelper.LeaveMemberResult;
import kr.co.branetor.tvut.network.helper.NoticeHelper;
import kr.co.branetor.tvut.network.helper.RadioHelper;
import kr.co.branetor.tvut.network.helper.SearchHelper;
import kr.co.branetor.tvut.network.helper.UserInfoCheckHelper;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley Network Request Manager
 *
 */
public class NetworkManager {
	private static final String TAG = "NetworkManager";
	/**
	 * Volatile so that the unlocked null check in getInstance sees a fully built instance once
	 * another thread has published it.
	 */
	private static volatile NetworkManager uniqueInstance = null;
	/**
	 * Created and started once in the constructor; every request method adds to it, and
	 * clearNetworkManager stops it.
	 */
	private RequestQueue mRequestQueue = null;
	/**
	 * Holds the application context, so the manager does not keep an Activity alive; it is used
	 * for the cache directory and for values read through TVUTState and AppLoginHelper.
	 */
	private Context mContext = null;

	/**
	 * Singleton Instance 를 생성하는 메소드
	 * 
	 * @param context
	 * @return NetworkManager
	 */
	public static NetworkManager getInstance(Context context) {
		// Double-checked locking: the first check skips the lock once the instance exists, and the
		// second check inside the lock stops two threads that both saw null from each building a
		// queue.
		if (uniqueInstance == null) {
			synchronized (NetworkManager.class) {
				if (uniqueInstance == null) {
					// Only the application context is kept, whichever Context the caller passes,
					// because the instance outlives any one screen.
					uniqueInstance = new NetworkManager(context.getApplicationContext());
				} //if
			} //synchronized
		} //if

		return uniqueInstance;
	} //getInstance

	/**
	 * 생성자
	 * 
	 * @param context
	 */
	private NetworkManager(Context context) {
		mContext = context;
		
		// 1024 * 1024 bytes, so the disk cache holds at most 1 MB of responses before Volley
		// evicts older entries.
		int DEFAULT_CACHE_SIZE = 1024 * 1024;	//Cache Size 지정.
		DiskBasedCache cache = new DiskBasedCache(mContext.getCacheDir(), DEFAULT_CACHE_SIZE);
		// HurlStack sends requests over HttpURLConnection, and BasicNetwork applies each request's
		// retry policy on top of it.
		BasicNetwork network = new BasicNetwork(new HurlStack());
		mRequestQueue = new RequestQueue(cache, network);
		// Starts the queue's cache and network dispatcher threads; without this call requests are
		// queued but never sent.
		mRequestQueue.start();
	} //NetworkManager
	
	/**
	 * App 정보를 동기화 한다.
	 * 
	 * @param listener
	 */
	public void requestAppInfoCheck(final AppInfoCheckHelper.AppInfoCheckRequestListener listener){
		Log.d(TAG, "[requestAppInfoCheck]");
		
		// The current app version is appended to the query string as given, so it must already be
		// safe to place in a URL.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, 
				"https://api.service.example/ws/interface/getAppInfo.do?os=android&current=" + TVUTState.getApplicationVersion(mContext), 
				(JSONObject) null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "[requestAppInfoCheck][onResponse] " + response.toString());
						try {
							// The reply is turned back into text only because the helpers parse
							// strings; a JSONException here goes to onError, the same callback
							// used for network failures.
							AppInfo appInfo = AppInfoCheckHelper.parse(response.toString());
							listener.onSuccess(appInfo);
						} catch (JSONException e) {
							listener.onError(e);
						}
					}
				}, 
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	Log.w(TAG, "10-1-2");
						volleyErrorLog(error, "requestAppInfoCheck");
						listener.onError(error);
                    }
                });
		
		//retry 15초 1회
		request.setRetryPolicy(new DefaultRetryPolicy(
				15000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		// With this RequestQueue constructor Volley delivers both callbacks on the main thread, so
		// listeners may update views directly.
		mRequestQueue.add(request);
	} //requestAppInfoCheck

	/**
	 * 사용자 정보를 동기화 한다.
	 * 
	 * @param listener
	 */
	public void requestUserInfoCheck(final UserInfoCheckHelper.UserInfoCheckRequestListener listener){
		Log.d(TAG, "[requestUserInfoCheck]");
		
		// The session id from TVUTState is appended to the query as given, unencoded.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, 
				"https://api.service.example/ws/amplaza/checkUserInfo.do?tvutSessionId=" + TVUTState.getSessionId(mContext),
				(JSONObject) null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "[requestUserInfoCheck][onResponse] " + response.toString());
						try {
							// Only the boolean saved field is read, and the value reaches the
							// listener through onResponse rather than an onSuccess callback.
							boolean isSaved = UserInfoCheckHelper.parse(response.toString());
							listener.onResponse(isSaved);
						} catch (JSONException e) {
							listener.onError(e);
						}
					}
				}, 
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
						volleyErrorLog(error, "requestUserInfoCheck");
						listener.onError(error);
                    }
                });
		
		//retry 15초 1회
		request.setRetryPolicy(new DefaultRetryPolicy(
				15000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mRequestQueue.add(request);
	} //requestUserInfoCheck
	
	/**
	 * App 로그인
	 * 
	 * @param loginType
	 * @param userId
	 * @param token
	 * @param listener
	 */
	public void requestAppLogin(String loginType, String userId, String token, final AppLoginHelper.AppLoginRequestListener listener){
		Log.d(TAG, "[requestAppLogin]");
		// The login body is built synchronously here, before the request is queued, so device and
		// app details are read on the calling thread.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, 
				"https://api.service.example/ws/interface/logon.do", 
				AppLoginHelper.getJson(mContext, loginType, userId, token), 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "[requestAppLogin][onResponse] " + response.toString());
						try {
							LogInResult result = AppLoginHelper.parse(response.toString());
							listener.onResult(result);
						} catch (JSONException e) {
							listener.onError(e);
						}
					}
				}, 
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
						volleyErrorLog(error, "requestAppLogin");
						listener.onError(error);
                    }
                });
		
		//retry 15초 1회
		request.setRetryPolicy(new DefaultRetryPolicy(
				15000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		mRequestQueue.add(request);
	} //requestAppLogin
	
	/**
	 * 음성인식 데이터를 요청한다.
	 * 
	 * @param voiceTag
	 * @param listener
	 */
	public void requestSearchTag(String voiceTag, final SearchHelper.SearchRequestListener listener){
		Log.d(TAG, "[requestSearchTag]");
		
		// One helper instance builds the request body and later parses the reply, so it is final
		// and captured by the listener below.
		final SearchHelper helper = new SearchHelper();
		// No retry policy is set here, so this request and the notice, radio, leave-member and
		// generic GET requests keep Volley's default timeout and retry settings instead of the 15
		// second timeout used above.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, 
				"https://api.service.example/ws/interactive/voiceTagSearchJson.do", 
				helper.getJson(voiceTag), 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Unlike the other calls, the reply is not logged and parsing has no
						// JSONException handler.
						SearchResult result = helper.parse(response.toString());
						listener.onSuccess(result);
					}
				}, 
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
						volleyErrorLog(error, "requestSearchTag");
						
						// Callers get the HTTP status code when the server answered, e.g. 500, and
						// -1 when no reply came back at all, such as on a timeout or with no
						// connection.
						if (error != null && error.networkResponse != null)
							listener.onError(error.networkResponse.statusCode);
						else
							listener.onError(-1);
                    }
                });
		mRequestQueue.add(request);
	} //requestSearchTag
	
	/**
	 * 공지사항 목록을 요청한다.
	 * 
	 * @param listener
	 */
	public void requestNotice(final NoticeHelper.NoticeRequestListener listener){
		Log.d(TAG, "[requestNotice]");
		
		// No parameters are sent; the whole list comes from NoticeHelper.parse reading the
		// noticeList array.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, 
				"https://api.service.example/ws/interface/getNotice.do", 
				(JSONObject) null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "[requestNotice][onResponse] " + response.toString());
						try {
							ArrayList<NoticeItem> result = NoticeHelper.parse(response.toString());
							listener.onSuccess(result);
						} catch (JSONException e) {
							listener.onError(e);
						}
					}
				}, 
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
						volleyErrorLog(error, "requestNotice");
						listener.onError(error);
                    }
                });
		
		mRequestQueue.add(request);
	} //requestNotice
	
	public void requestRadio(String channel, final RadioHelper.RadioRequestListener listener){
		Log.d(TAG, "[requestRadio]");
		
		// channel is appended to the query unencoded, so callers must pass a value that is already
		// URL-safe.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, 
				"https://api.service.example/ws/interface/history.do?channel=" + channel, 
				(JSONObject) null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "[requestRadio][onResponse] " + response.toString());
						try {
							ArrayList<RadioItem> result = RadioHelper.parse(response.toString());
							listener.onSuccess(result);
						} catch (JSONException e) {
							listener.onError(e);
						}
					}
				}, 
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
						volleyErrorLog(error, "requestRadio");
						listener.onError(error);
                    }
                });
		
		mRequestQueue.add(request);
	}
	
	/**
	 * 회원탈퇴
	 * 
	 * @param sessionId
	 * @param listener
	 */
	public void requestLeaveMember(String sessionId, final LeaveMemberHelper.LeaveMemberRequestListener listener){
		Log.d(TAG, "[requestLeaveMember]");
		
		// The session id goes in the POST body as tvutSessionId, not in the query string as in
		// requestUserInfoCheck.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, 
				"https://api.service.example/ws/interface/secession.do", 
				LeaveMemberHelper.getJson(sessionId), 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "[requestLeaveMember][onResponse] " + response.toString());
						try {
							// Whether the withdrawal worked is left to the caller through
							// LeaveMemberResult: a reply whose result is not Y still arrives
							// through onSuccess.
							LeaveMemberResult result = LeaveMemberHelper.parse(response.toString());
							listener.onSuccess(result);
						} catch (JSONException e) {
							listener.onError(e);
						}
					}
				}, 
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
						volleyErrorLog(error, "requestLeaveMember");
						listener.onError(error);
                    }
                });
		
		mRequestQueue.add(request);
	}
	
	/**
	 * GET 을 요청한다.
	 * 
	 * @param url
	 * @param listener
	 */
	public void requestGet(String url, final DefaultStringListener listener) {
		Log.d(TAG, "[requestGet] " + url);
		
		// Any URL can be passed, but the reply must be a JSON object; Volley turns a body that is
		// not one into a parse error delivered to onError.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, 
				url, 
				(JSONObject) null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "[requestGet][onResponse] " + response.toString());
						// The listener gets the JSON as re-serialized by JSONObject, not the raw
						// response body.
						listener.onResult(response.toString());
					}
				}, 
				new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
						volleyErrorLog(error, "requestGet");
						listener.onError(error);
                    }
                });
		mRequestQueue.add(request);
	} //requestGet
	
	/**
	 * 안드로이드 NetworkManager 의 모든 request 를 모두 Cancel 한다.
	 */
	public void cancelRequestAll() {
		Log.d(TAG, "[cancelRequestAll]");
		// The filter accepts every request, so all pending and in-flight requests on the shared
		// queue are cancelled, including ones started by other screens, and Volley then skips
		// their callbacks.
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	} //cancelRequestAll
	
	/**
	 * Error 로그를 출력한다.
	 * 
	 * @param error
	 * @param methodName
	 */
	private void volleyErrorLog(VolleyError error, String methodName){
		// Three cases: with a server reply the status code is logged, e.g.
		// [requestNotice][onErrorResponse][404]; with an error but no reply only its message is
		// logged; with a null error a fixed text is logged.
		if (error != null && error.networkResponse != null)
			Log.e(TAG, "[" + methodName + "][onErrorResponse][" + error.networkResponse.statusCode + "] " + error.getLocalizedMessage());
		else if(error != null)
			Log.e(TAG, "[" + methodName + "][onErrorResponse] " + error.getLocalizedMessage());
		else
			Log.e(TAG, "[" + methodName + "][onErrorResponse] Unknown Error.");
	}
	
	
	/**
	 * instance 를 clear 한다.
	 */
	public static void clearNetworkManager() {
		// Stopping the queue halts its dispatcher threads, so a caller still holding the old
		// instance can add requests that will never run.
		if (uniqueInstance != null) uniqueInstance.mRequestQueue.stop();
		// Resetting the field lets the next getInstance build a fresh manager with a new queue.
		uniqueInstance = null;
	} //clearNetworkManager
	
	/**
	 * Callback for requestGet, which passes the reply as JSON text instead of a parsed object.
	 */
	public interface DefaultStringListener {
		public void onResult(String result);
		public void onError(Exception exception);
	} //DefaultStringListener
} //NetworkManager
