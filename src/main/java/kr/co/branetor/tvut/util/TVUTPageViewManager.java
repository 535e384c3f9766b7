/*
 * Uploads stored page-view counts from one background daemon thread owned by a process-wide
 * singleton. getSingleInstance builds the manager and its thread, and start launches that thread.
 * Each pass of the thread reads rows from TVUTDatabaseManager and sends every row with a positive
 * count as a GET carrying the session id, count and date. A row is passed to updatePageView only
 * when the server confirms it. Passes repeat on a ten-minute period until the process flag is
 * cleared.
 */
package kr.co.branetor.tvut.util;

import android.content.Context;
import android.util.Log;

import com.talsara.util.CustomReader;
import com.talsara.util.HttpRequestor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;

import kr.co.branetor.tvut.item.TVUTPageViewData;

import org.json.JSONException;
import org.json.JSONObject;

public class TVUTPageViewManager {
    private static final boolean TEST = false;
    private static final String TAG = "TVUTPageViewManager";

    private ArrayList<TVUTPageViewData> pvList;
    private TVUTDatabaseManager dbManager;

    private static TVUTPageViewManager pvManager = null;
    private TVUTPageViewThread pvThread;

    /**
     * Only the first call creates the manager, so the worker keeps the first caller's Context and
     * later ctx arguments are ignored; as a daemon it does not keep the process alive.
     */
    public static synchronized TVUTPageViewManager getSingleInstance(
            Context ctx) {
        if (pvManager == null) {
            pvManager = new TVUTPageViewManager();
            pvManager.pvThread = pvManager.new TVUTPageViewThread(ctx);
            pvManager.pvThread.setDaemon(true);
        }
        return pvManager;
    }

    /**
     * Starts the worker only when its process flag is false; run() sets the flag once it begins.
     */
    public synchronized void start() {
        if (pvManager.pvThread != null) {
            if (!pvManager.pvThread.isRun()) {
                pvManager.pvThread.start();
            }
        }
    }

    public synchronized void homeKeyDown() {
        if (pvManager.pvThread != null) {
            pvManager.pvThread.isRun();
        }
    }

    /**
     * Clearing the flag makes the worker leave its loop after its current pass or sleep; the
     * thread is not interrupted.
     */
    protected void finalize() throws Throwable {
        if (pvManager.pvThread != null) {
            if (pvManager.pvThread.isRun()) {
                pvManager.pvThread.stopProcess();
            }
        }
        super.finalize();
    }

    private class TVUTPageViewThread extends Thread {
        // 10min updater
        private static final int DEF_UPDATE_DELAY = 10 * 60 * 1000;
        private boolean process = false;
        /**
         * Wall-clock start of the current ten-minute period; the sleep after each pass is
         * shortened by the time spent since this mark.
         */
        private long updateTime = 0;
        private Context ctx;

        public TVUTPageViewThread(Context ctx) {
            this.ctx = ctx;
        }

        public boolean isRun() {
            return process;
        }

        public void stopProcess() {
            process = false;
        }

        public void run() {
            updateTime = System
                    .currentTimeMillis();
            process = true;

            while (process) {
                // A fresh database manager and row list are taken each pass, and both are stored
                // in the outer manager's fields.
                dbManager = new TVUTDatabaseManager(this.ctx);
                pvList = dbManager.getPageView();
                if (pvList != null) {
                    for (int i = 0; i < pvList.size(); i++) {
                        if (pvList.get(i).getCount() > 0) {
                            if (pvList != null) {
                                Log.d(TAG,
                                        "PageView List Size=[" + pvList.size()
                                                + "]");
                            }
                            // Values are joined without URL encoding, e.g. count 3 gives
                            // "&pvCount=3&pvDate=" followed by the row's date.
                            String query = "?tvutSessionId="
                                    + TVUTState.getSessionId(this.ctx)
                                    + "&pvCount="
                                    + pvList.get(i).getCount()
                                    + "&pvDate="
                                    + pvList.get(i).getDate();
                            HttpRequestor requestor = new HttpRequestor(
                                    TVUTState.URL_PAGEVIEW_SERVER + query,
                                    HttpRequestor.HttpMethod.GET);

                            Log.d(TAG, "Update PageView pvCount=["
                                    + pvList.get(i).getCount() + "], pvDate=["
                                    + pvList.get(i).getDate() + "]");
                            try {
                                // The row is marked only on HTTP 200 plus a success body; any
                                // other status or an exception leaves it unmarked and the loop
                                // moves to the next row.
                                if (requestor.request() == HttpURLConnection.HTTP_OK) {
                                    if (updateCheck(requestor.getResponseBody())) {
                                        Log.d(TAG, "Successed pageview update.");
                                        dbManager.updatePageView(pvList.get(i));
                                    }
                                }
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                long delay = DEF_UPDATE_DELAY;
                long nowTime = System.currentTimeMillis();
                // Example: a pass ending 30 s after updateTime gives delay 600000 - 30000 = 570000
                // ms, so the sleep ends ten minutes after the mark.
                if (nowTime - updateTime > delay) {
                    // Period already passed: run again without sleeping.
                    updateTime = System.currentTimeMillis();
                    continue;
                } else {
                    // A negative elapsed time means the clock moved backwards, so the mark is
                    // reset and a full ten minutes is slept.
                    if (nowTime - updateTime < 0) {
                        updateTime = System.currentTimeMillis();
                        delay = DEF_UPDATE_DELAY;
                    } else {
                        delay -= nowTime - updateTime;
                    }
                }

                try {
                    sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The thread was built without a Runnable, so Thread.run does nothing here.
            super.run();
        }

        /**
         * Decodes the body with the default charset and parses only the first line read through
         * CustomReader. An empty body gives false, and any failure is rethrown as "parsing error",
         * which run catches.
         */
        private boolean updateCheck(byte[] buffer) throws Exception {
            try {
                String receiveString = null;
                BufferedReader responseBuffer = new BufferedReader(
                        new StringReader(new String(buffer)));
                CustomReader customReader = new CustomReader(responseBuffer);

                if ((receiveString = customReader.readLine()) != null) {
                    return parseJSONMessage(receiveString.trim());
                }
            } catch (Exception e) {
                throw new Exception("parsing error " + e.getMessage());
            }
            return false;
        }

        /**
         * True only when status is "0" and message is "success", e.g.
         * {"status":"0","message":"success"}; a null message, malformed JSON or a missing key
         * gives false.
         */
        private boolean parseJSONMessage(String message) {
            try {
                if (message == null) {
                    throw new JSONException("JSON Message is null.");
                }
                JSONObject Json = new JSONObject(message);
                Log.e(TAG, "Json.toString()=[" + Json.toString() + "]");
                try {
                    if (Json.getString("status").toString().equals("0")) {
                        if (Json.getString("message").toString()
                                .equals("success")) {
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                    return false;
                }
                return false;
            } catch (JSONException e) {
                Log.e(TAG, "JSON parse Error data=[" + message + "]");
                return false;
            }
        }
    }
}
