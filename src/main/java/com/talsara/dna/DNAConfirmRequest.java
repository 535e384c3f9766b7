/*
 * Runs one DNA query as a worker thread: it POSTs either a string query (sent as its
 * default-charset bytes) or a raw byte query to the server URL, and adds a "tvutSessionId" header
 * when a session id exists. Each outcome is reported to the caller's Handler as a single Message
 * whose data Bundle always holds "retState" set to the HTTP code. On 200 the body is parsed by
 * TVUTMessageManager, and status, message and two parcelables are added. setContext must come
 * before start(), because run reads the session and debug mode from the context. disconnect only
 * has an effect after run has created the requestor.
 */
package com.talsara.dna;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talsara.util.HttpRequestor;

import java.net.HttpURLConnection;

import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTMessageManager;
import kr.co.branetor.tvut.util.TVUTState;

/**
 * DNA 정보 요청을 위한 thread
 */
public class DNAConfirmRequest extends Thread {

	private static final String TAG = DNAConfirmRequest.class.getSimpleName();

	private String dnaQuery = null;
	private byte[] dnaByteQuery = null;
	private Handler dnaResultHandler = null;

	private HttpRequestor httpReq;

	private static final boolean DEF_RETRY_MODE = false;
	private boolean isFirst = DEF_RETRY_MODE;

	private static final boolean SAVE_QUERY = false;
	private int dnaQueryIndex = 0;

	private String serverQueryUrl = null;
	private Context ctx;

	/**
	 * String-query form; run takes the string path whenever dnaQuery is non-null.
	 */
	public DNAConfirmRequest(Handler p_dnaResultHandler, String p_query,
			String p_serverQueryUrl) {
		this.dnaResultHandler = p_dnaResultHandler;
		this.dnaQuery = p_query;

		this.serverQueryUrl = p_serverQueryUrl;
	}

	public DNAConfirmRequest(Handler p_dnaResultHandler, byte[] p_byteQuery,
			String p_serverQueryUrl) {
		this.dnaResultHandler = p_dnaResultHandler;
		this.dnaByteQuery = p_byteQuery;

		this.serverQueryUrl = p_serverQueryUrl;
	}

	public DNAConfirmRequest(Handler p_dnaResultHandler, byte[] p_byteQuery,
			String p_serverQueryUrl, int p_dnaQueryIndex) {
		this.dnaResultHandler = p_dnaResultHandler;
		this.dnaByteQuery = p_byteQuery;

		this.serverQueryUrl = p_serverQueryUrl;
		this.dnaQueryIndex = p_dnaQueryIndex;
	}
	
	/**
	 * Required before start(): run hands ctx to TVUTState and, in debug mode, calls
	 * ctx.getApplicationInfo().
	 */
	public void setContext( Context context ) {
		ctx = context;
	}

	public void run() {

		byte[] qData = null;

		// Stays 0 when request() throws, so a request that never got a response is reported as
		// retState 0.
		int httpCode = 0;

		try {
			httpReq = new HttpRequestor(serverQueryUrl,
					HttpRequestor.HttpMethod.POST);
			
			if (TVUTState.getSessionId(ctx) != null) {
				httpReq.addHeader ("tvutSessionId", TVUTState.getSessionId(ctx));
			}

			TVUTMessageManager msgMgr = null;

			long beforeTx = 0;
			long beforeRx = 0;
			
			long afterTx = 0;
			long afterRx = 0;
			
			ApplicationInfo appInfo = null;

			if (dnaQuery != null) {
				// Service Message : Json string
				Log.e(TAG, "Request Server Message [" + dnaQuery + "] ");

				qData = dnaQuery.getBytes();				
				httpReq.setRequestData(qData);

				// In debug mode only, the app uid's byte counters are sampled around the call;
				// appInfo stays null otherwise and gates the second sample and the log. For
				// example, tx 1000 before and 1350 after logs Request=[350], which counts all of
				// that uid's traffic in the window.
				if (TVUTState.getDebugMode(ctx)) {
					appInfo = ctx.getApplicationInfo();

					beforeTx = TrafficStats.getUidTxBytes(appInfo.uid);
					beforeRx = TrafficStats.getUidRxBytes(appInfo.uid);
				}
				
				// The exception is swallowed so control falls through to the status check with
				// httpCode still 0.
				try {
					httpCode = httpReq.request();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (appInfo != null) {
					afterTx = TrafficStats.getUidTxBytes(appInfo.uid);
					afterRx = TrafficStats.getUidRxBytes(appInfo.uid);
				}

				if (appInfo != null)
					Log.e(TAG, "Request=["+(afterTx - beforeTx)+"], Response=["+(afterRx - beforeRx)+"]");
			} else {
				// DNA info : byte[]
				Log.e(TAG, "Request Server Message [" + new String(dnaByteQuery) + "] ");

				httpReq.setRequestData(dnaByteQuery);

				if (TVUTState.getDebugMode(ctx)) {
					appInfo = ctx.getApplicationInfo();

					beforeTx = TrafficStats.getUidTxBytes(appInfo.uid);
					beforeRx = TrafficStats.getUidRxBytes(appInfo.uid);
				}
				
				try {
					httpCode = httpReq.request();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (appInfo != null) {
					afterTx = TrafficStats.getUidTxBytes(appInfo.uid);
					afterRx = TrafficStats.getUidRxBytes(appInfo.uid);
				}

				if (appInfo != null)
					Log.e(TAG, "Request=["+(afterTx - beforeTx)+"], Response=["+(afterRx - beforeRx)+"]");
			}

			// Any code but 200, including 0, sends a message carrying only retState, for example
			// retState 404.
			if (httpCode != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP ERROR [" + httpCode + "], URL=[" + serverQueryUrl + "]");

				Message msg = dnaResultHandler.obtainMessage();
				Bundle resultBundle = msg.getData();
				resultBundle.putInt("retState", httpCode);

				dnaResultHandler.sendMessage(msg);
				return;
			}

			// HTTP OK
			byte[] rData = null;
			try {
				msgMgr = new TVUTMessageManager();
				rData = httpReq.getResponseBody();
				
				msgMgr.parseQueryData( rData );
				
				Message msg = dnaResultHandler.obtainMessage();
				Bundle resultBundle = msg.getData();
				// If getStatus is not numeric, Long.parseLong throws and the later puts are
				// skipped, but the message is still sent with retState.
				try {
				resultBundle.putInt("retState", httpCode);
				resultBundle.putLong("status", Long.parseLong(msgMgr.getStatus()));
				resultBundle.putString("message", msgMgr.getMessage());
				resultBundle.putParcelable("tvutData", msgMgr.getTVUTData());
				resultBundle.putParcelable("tvutMappingData", msgMgr.getTVUTMappingData());
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}

				dnaResultHandler.sendMessage(msg);
				return;
			} catch (Exception ex) {
				// Reached when reading or parsing the body fails; status 0, "Error" and the
				// exception text under "jsonErr" are sent with the code.
				Log.e(TAG, "HTTP ERROR ==> [" + httpCode + "], URL=[" + serverQueryUrl + "], Msg=[" + ex.getMessage() + "]");
				Message msg = dnaResultHandler.obtainMessage();
				Bundle resultBundle = msg.getData();
				resultBundle.putInt("retState", httpCode);
				resultBundle.putLong("status", 0);
				resultBundle.putString("message", "Error");
				resultBundle.putString("jsonErr", ex.getMessage());
				
				dnaResultHandler.sendMessage(msg);
				return;
			}
		} catch (Exception ex) {
			// Catches failures outside the inner blocks, such as building the requestor; only
			// retState is reported.
			Log.e(TAG, "HTTP ERROR ==> [" + httpCode + "], URL=[" + serverQueryUrl + "]");
			Message msg = dnaResultHandler.obtainMessage();
			Bundle resultBundle = msg.getData();
			resultBundle.putInt("retState", httpCode);

			dnaResultHandler.sendMessage(msg);
			return;
		}
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void disconnect() {
		if (httpReq != null) {
			httpReq.disconnect();
		}
	}
}
