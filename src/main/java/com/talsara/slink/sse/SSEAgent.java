/*
 * Polls an HTTP endpoint on its own thread and turns the first line of each successful response
 * into an SSEDataBody. It tells an OnEventListener when the manual-info or mapping id changes from
 * the last one reported. run drives the loop: requestSSEPage fetches and counts failures,
 * parseQueryData takes the first response line, jsonParser builds the body field by field, and
 * sseSleep waits in 500 ms slices. The active and pause flags are the state other threads flip to
 * stop or suspend polling, and ctx is read afresh on every request. The thread must be started
 * once after construction.
 */
package com.talsara.slink.sse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import com.talsara.slink.sse.vo.SSEDataBody;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.HttpURLConnection;

import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTMappingData;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.TVUTState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Thread, so each instance runs one polling session; a Java thread cannot be started
 * twice, so a new session needs a new instance.
 */
public class SSEAgent extends Thread {
    private static final String TAG = "SSEAgent";

    /**
     * Base slice in milliseconds for every wait; sseSleep sleeps in multiples of it, and six units
     * (3000 ms) is the default interval between polls.
     */
    private final int DEFALT_DELAY_UNIT = 500;
    /**
     * Failure limit: once this many requests have failed, run leaves its loop and ends with onDone
     * rather than onError.
     */
    private int allowErrorCount = 5;
    /**
     * Incremented by requestSSEPage on a non-200 status and on any non-SSEException failure;
     * nothing resets it, so it counts failures over the whole run, not consecutive ones.
     */
    private int currentErrorCount = 0;
    private String sseUrl = null;
    private String sessionID = null;
    private int recogSpot;
    private int duration;
    private OnEventListener listener = null;
    /**
     * Volatile because setActive writes it from other threads while run reads it at the loop head
     * and between sleep slices; false ends the loop.
     */
    private volatile boolean active = true;
    /**
     * Read at the start of each pass; while true, no request is sent and the error limit is not
     * checked.
     */
    private volatile boolean pause = false;

    public static final String PREFIX_EVENT = "event";
    public static final String PREFIX_DATA = "data";
    public static final String PREFIX_RETRY = "retry";
    public static final String SSE_CONTENT_TYPE = "text/event-stream";
    /**
     * Optional; when null, requestSSEPage skips the debug traffic measurement.
     */
    private Context ctx = null;

    /**
     * The context is read on each request, so a value set here takes effect from the next poll.
     */
    public void setContext(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * duration is in minutes and recogSpotTime in seconds, as run combines them into an expiry in
     * seconds; listener is called without a null check, so it must be non-null.
     */
    public SSEAgent(String sseUrl, String sessionId, int duration, int recogSpotTime, OnEventListener listener) {
        this.sseUrl = sseUrl;
        this.sessionID = sessionId;
        recogSpot = recogSpotTime;
        this.duration = duration;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Start instant used both for expiry and for the recogSpot value sent to the server on
        // each poll.
        long resetTime = System.currentTimeMillis();
        // Polling window in seconds, for example duration 30 and recogSpot 120 give 1800 - 120 =
        // 1680 seconds.
        int expire = (duration * 60) - recogSpot;
        int recogSpotTime = recogSpot;
        // Last id reported to the listener. It starts at 0, so an id of 0 never counts as new.
        // Manual and mapping ids share it, so a mapping id equal to the previous manual id is not
        // reported.
        int oldData = 0;

        try {
            while (active) {
                // Expiry only clears active; the current pass still polls once, and the loop then
                // ends at this pass's sleep or at the loop condition, reaching onDone.
                if (expire < (((System.currentTimeMillis() - resetTime) / 1000))) {
                    active = false;
                }
                // Called on every pass, paused or not, and once more after the loop ends.
                listener.onTimeCheck();
                boolean newData = false;
                if (!pause) {
                    // The query carries the session id and the current recogSpot position, which
                    // starts at recogSpot and grows with elapsed whole seconds.
                    SSEDataBody sseBody = requestSSEPage(sseUrl + "?sessionId=" + sessionID + "&recogSpot=" + recogSpotTime);

                    if (sseBody != null) {
                        Log.e(TAG, "First Check");
                        Log.e(TAG, "sseBody status=[" + sseBody.getStatus() + "], message=[" + sseBody.getMessage() + "]");
                        // jsonParser always sets a ManualInfo object, so this branch is taken
                        // whenever a manualInfo id was parsed, and mapping data is examined only
                        // when none was.
                        if (sseBody.getManualInfo() != null && sseBody.getManualInfo().getId() != null) {
                            try {
                                // A non-numeric id throws NumberFormatException, which is caught
                                // below, so that poll reports nothing.
                                if (oldData != Integer.parseInt(sseBody.getManualInfo().getId())) {
                                    oldData = Integer.parseInt(sseBody.getManualInfo().getId());
                                    newData = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (sseBody.getMappingData() != null) {
                            Log.e(TAG, "sseBody Mapping is not null");
                            // Only the url, sns and lbs mapping types are compared; a body with
                            // any other mapping type never fires onEvent.
                            if (sseBody.getMappingData().getMappingType() == TVUTMappingData.MAPPING_URL) {
                                Log.e(TAG, "Mapping type url");
                                if (oldData != sseBody.getMappingData().getTvutURL().id) {
                                    Log.e(TAG, "Mapping check same");
                                    oldData = sseBody.getMappingData().getTvutURL().id;
                                    newData = true;
                                }
                            } else if (sseBody.getMappingData().getMappingType() == TVUTMappingData.MAPPING_SNS) {
                                Log.e(TAG, "Mapping type sns");
                                if (oldData != sseBody.getMappingData().getTvutSNS().id) {
                                    Log.e(TAG, "Mapping check same");
                                    oldData = sseBody.getMappingData().getTvutSNS().id;
                                    newData = true;
                                }
                            } else if (sseBody.getMappingData().getMappingType() == TVUTMappingData.MAPPING_LBS) {
                                Log.e(TAG, "Mapping type lbs");
                                if (oldData != sseBody.getMappingData().getTvutLBS().id) {
                                    Log.e(TAG, "Mapping check same");
                                    oldData = sseBody.getMappingData().getTvutLBS().id;
                                    newData = true;
                                }
                            }
                        }
                        // The listener gets the whole body only when the id differs from the last
                        // reported one, so repeated polls returning the same content stay silent.
                        if (newData) {
                            listener.onEvent(sseBody);
                        }

                        // retry is in milliseconds, and sseSleep waits only whole 500 ms slices,
                        // so a retry of 1200 waits 1000 ms.
                        if (sseBody.getRetry() > 0) {
                            // false means the wait was interrupted or active was cleared; break
                            // skips the rest and goes straight to onTimeCheck and onDone.
                            if (!sseSleep(sseBody.getRetry())) {
                                break;
                            }
                            // Example: with recogSpot 120 and 45,300 ms since start, the next poll
                            // sends 120 + 45 = 165; integer division drops the partial second.
                            recogSpotTime = recogSpot + (int) (System.currentTimeMillis() - resetTime) / 1000;
                        } else {
                            if (!sseSleep(DEFALT_DELAY_UNIT * 6)) {
                                break;
                            }
                            recogSpotTime = recogSpot + (int) (System.currentTimeMillis() - resetTime) / 1000;
                        }
                    } else {
                        // Null covers a non-200 status, request or parse exceptions and
                        // unparseable JSON; the loop waits the default 3000 ms before trying
                        // again.
                        Log.e(TAG, "sseBody is null");
                        if (!sseSleep(DEFALT_DELAY_UNIT * 6)) {
                            break;
                        }
                        recogSpotTime = recogSpot + (int) (System.currentTimeMillis() - resetTime) / 1000;
                    }
                    // Checked only after unpaused polls; reaching the limit ends the loop the
                    // normal way, with onDone.
                    if (currentErrorCount >= allowErrorCount) {
                        break;
                    }
                } else {
                    // While paused the loop keeps ticking every 3000 ms and advancing
                    // recogSpotTime, so the first poll after resuming reports the current
                    // position.
                    if (!sseSleep(DEFALT_DELAY_UNIT * 6)) {
                        break;
                    }
                    recogSpotTime = recogSpot + (int) (System.currentTimeMillis() - resetTime) / 1000;
                }
            }
            // Normal exit path shared by expiry, setActive(false), an interrupted sleep and the
            // error limit.
            listener.onTimeCheck();
            listener.onDone();
        } catch (SSEException e) {
            listener.onError(e);
            e.printStackTrace();
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Clearing the flag stops run within one 500 ms sleep slice, or after an in-flight request
     * returns.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPause() {
        return pause;
    }

    /**
     * Pausing takes effect at the start of the next pass; a request already under way still
     * completes and may still fire onEvent.
     */
    public void SSEPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * Requests built after this call use the new base URL; the sessionId and recogSpot query
     * parameters are still appended.
     */
    public void setChangeSSEUrl(String sseUrl) {
        this.sseUrl = sseUrl;
    }

    /**
     * Returns the parsed body for HTTP 200, otherwise null after counting a failure. Only
     * SSEException propagates, which lets run tell fatal errors from retriable ones.
     */
    private SSEDataBody requestSSEPage(String url) throws SSEException {
        HttpRequestor requestor = null;
        int code = -1;
        ApplicationInfo applicationInfo = null;
        long netTX = 0;
        long netRX = 0;
        // In debug mode, snapshots this app's uid byte counters so the difference after the
        // request approximates the bytes spent on it; the counters cover the whole app, so
        // concurrent traffic inflates the figures.
        if (ctx != null) {
            if (TVUTState.getDebugMode(ctx)) {
                applicationInfo = ctx.getApplicationInfo();
                netTX = TrafficStats.getUidTxBytes(applicationInfo.uid);
                netRX = TrafficStats.getUidRxBytes(applicationInfo.uid);
            }
        }

        try {
            requestor = new HttpRequestor(url, HttpRequestor.HTTP_GET);

            // The header is added only when a session id is stored, separately from the sessionId
            // query parameter.
            if (TVUTState.getSessionId(ctx) != null) {
                requestor.addHeader("tvutSessionId", TVUTState.getSessionId(ctx));
            }

            code = requestor.request();
            if (ctx != null) {
                if (applicationInfo != null) {
                    Log.e(TAG, "SSE Request=[" + (TrafficStats.getUidTxBytes(applicationInfo.uid) - netTX) + "], Response=[" + (TrafficStats.getUidRxBytes(applicationInfo.uid) - netRX) + "]");
                }
            }

            // Any other status counts as a failure, and its body is ignored.
            if (code == HttpURLConnection.HTTP_OK) {
                String queryData = parseQueryData(requestor.getResponseBody());
                Log.e(TAG, "SSE Json String=[" + queryData + "]");
                return jsonParser(queryData);
            } else {
                currentErrorCount++;
            }
        } catch (SSEException sse) {
            throw sse;
        } catch (Exception e) {
            currentErrorCount++;
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first line of the body, trimmed, or null for an empty body; any later lines are
     * discarded. Any failure is rethrown as a plain Exception labelled "parsing error", which
     * requestSSEPage counts as a failed request.
     */
    private String parseQueryData(byte[] responseBody) throws Exception {
        String line;
        String result = null;
        try {
            // new String(byte[]) decodes with the platform default charset.
            BufferedReader reader = new BufferedReader(new StringReader(new String(responseBody)));
            CustomReader custom = new CustomReader(reader);
            // Both branches break on the first pass, so at most one line is read.
            while (true) {
                line = custom.readLine();
                if (line != null) {
                    line = line.trim();
                    result = line;
                    break;
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            throw new Exception("parsing error " + e.getMessage());
        }
        return result;
    }

    /**
     * Builds the body leniently: every field is read in its own try, so a missing or mistyped key
     * is logged and left unset. Null input yields null, and so does text that is not a JSON
     * object. Any body it does return carries a non-null ManualInfo and mapping data.
     */
    private SSEDataBody jsonParser(String jsonString) throws JSONException {
        SSEDataBody setData = null;
        if (jsonString != null) {
            try {
                setData = new SSEDataBody();
                JSONObject jsonObject = new JSONObject(jsonString);
                try {
                    setData.setMessage(jsonObject.getString("message"));
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                }
                try {
                    setData.setTimestamp(jsonObject.getString("timestamp"));
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                }
                try {
                    setData.setMethod(jsonObject.getString("method"));
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                }
                try {
                    setData.setServer(jsonObject.getString("server"));
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                }
                try {
                    setData.setStatus(jsonObject.getString("status"));
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                }

                // One ManualInfo serves all array entries, and each entry overwrites the fields it
                // has. The last entry wins per field, and a field missing from a later entry keeps
                // the earlier value.
                SSEDataBody.ManualInfo info = new SSEDataBody.ManualInfo();

                try {
                    JSONArray manualInfoArray = jsonObject.getJSONArray("manualInfo");
                    for (int i = 0; i < manualInfoArray.length(); i++) {
                        JSONObject manualObj = manualInfoArray.getJSONObject(i);
                        try {
                            info.setId(manualObj.getString("id"));
                        } catch (JSONException e) {
                            Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                        }
                        try {
                            info.setName(manualObj.getString("name"));
                        } catch (JSONException e) {
                            Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                        }
                        try {
                            info.setType(manualObj.getString("type"));
                        } catch (JSONException e) {
                            Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                        }
                        try {
                            info.setUrl(manualObj.getString("url"));
                        } catch (JSONException e) {
                            Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                        }
                        try {
                            String imgaeName = manualObj.getString("imageName");
                            if(imgaeName != null){
                                // The image name is stored with a fixed upload base path
                                // prepended, not as the bare name.
                                info.setImegeName("https://media.example/upload/sns/" + imgaeName);
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                        }
                        try {
                            // The category array is kept as raw JSON text, not parsed into
                            // objects.
                            JSONArray category = manualObj.getJSONArray("category");
                            if (category != null) {
                                info.setJsonString(category.toString());
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                }
                // Set even when the manualInfo array is absent, in which case the object carries
                // no parsed fields.
                setData.setManualInfo(info);

                // This empty initial object is what the body carries when "mapping" is missing or
                // no entry has a type.
                TVUTMappingData mappingData = new TVUTMappingData();
                try {
                    JSONArray mappingArray = jsonObject.getJSONArray("mapping");

                    for (int i = 0; i < mappingArray.length(); i++) {
                        JSONObject mappingObj = mappingArray.getJSONObject(i);
                        // org.json's isNull is true both for an absent key and for JSON null, so
                        // untyped entries are skipped entirely.
                        if(!mappingObj.isNull("type")){
                            // A fresh object per typed entry means only the last typed entry in
                            // the array survives.
                            mappingData = new TVUTMappingData();
                            String type = null;
                            try {
                                type = mappingObj.getString("type").toString();
                            } catch (JSONException e) {
                                Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                            }

                            try {
                                mappingData.setStartTime(mappingObj.getInt("startTime"));
                            } catch (JSONException e) {
                                Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                            }

                            try {
                                mappingData.setEndTime(mappingObj.getInt("endTime"));
                            } catch (JSONException e) {
                                Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                            }

                            // Type matching is exact and case-sensitive; any other type leaves an
                            // object with only its start and end times.
                            if (type != null && type.equals("url")) {
                                TVUTData.TVUTUrl tvutURL = new TVUTData.TVUTUrl();
                                try {
                                    tvutURL.popupname = mappingObj.getString("name");
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                }
                                try {
                                    tvutURL.url = mappingObj.getString("url");
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                }
                                try {
                                    tvutURL.id = mappingObj.getInt("id");
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                }

                                mappingData.setTvutURL(tvutURL);
                            }
                            if (type != null && type.equals("sns")) {
                                TVUTData.TVUTSNS tvutSNS = new TVUTData.TVUTSNS();
                                try {
                                    tvutSNS.popupname = mappingObj.getString("name");
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                }
                                try {
                                    String imgaeName = mappingObj.getString("imageName");
                                    if (imgaeName != null) {
                                        tvutSNS.imageName = "https://media.example/upload/sns/" + imgaeName;
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                }

                                try {
                                    tvutSNS.id = mappingObj.getInt("id");
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                }

                                mappingData.setTvutSNS(tvutSNS);
                            }
                            if (type != null && type.equals("lbs")) {
                                TVUTData.TVUTLBS tvutLBS = new TVUTData.TVUTLBS();
                                try {
                                    tvutLBS.popupname = mappingObj.getString("name");
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                }

                                try {
                                    tvutLBS.id = mappingObj.getInt("id");
                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                }

                                try {
                                    JSONArray categoryArray = mappingObj.getJSONArray("category");
                                    if (categoryArray != null) {
                                        // Keeps the raw text of the whole category array alongside
                                        // the parsed form built below.
                                        tvutLBS.jsonString = categoryArray.toString();
                                    }
                                    for (int j = 0; j < categoryArray.length(); j++) {
                                        try {
                                            JSONObject category = categoryArray.getJSONObject(j);
                                            TVUTData.TVUTLBS.TVUTLBSSub lbsItem = new TVUTData.TVUTLBS.TVUTLBSSub();
                                            try {
                                                lbsItem.title = category.getString("name");
                                            } catch (JSONException e) {
                                                Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                            }

                                            // A missing locations array throws here and is caught
                                            // below, skipping this category and leaving the
                                            // previous one in place.
                                            JSONArray locationsArray = category.getJSONArray("locations");
                                            for (int k = 0; k < locationsArray.length(); k++) {
                                                try {
                                                    JSONObject item = locationsArray.getJSONObject(k);
                                                    TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem lbsItemList = new TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem();
                                                    try {
                                                        lbsItemList.locationName = item.getString("name");
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                                    }

                                                    try {
                                                        lbsItemList.telephonNum = item.getString("phone");
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                                    }

                                                    try {
                                                        lbsItemList.address = item.getString("address");
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                                    }

                                                    try {
                                                        lbsItemList.info = item.getString("text");
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                                    }

                                                    try {
                                                        String imageUrl = item.getString("image");
                                                        if (imageUrl != null) {
                                                            lbsItemList.imageUrl = "https://media.example/upload/lbs/" + imageUrl;
                                                        }
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                                    }

                                                    try {
                                                        // Coordinates arrive as strings; a non-numeric value
                                                        // is logged and the field keeps its default.
                                                        lbsItemList.longitude = Float.parseFloat(item.getString("longitude"));
                                                    } catch (JSONException | NumberFormatException e) {
                                                        Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                                    }

                                                    try {
                                                        lbsItemList.latitude = Float.parseFloat(item.getString("latitude"));
                                                    } catch (JSONException | NumberFormatException e) {
                                                        Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                                    }

                                                    // Added even when some fields failed, so partially
                                                    // filled locations are kept.
                                                    lbsItem.itemArray.add(lbsItemList);
                                                } catch (JSONException e) {
                                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                                }
                                            }

                                            // each fully read category replaces the previous one
                                            tvutLBS.lbsItems = lbsItem;
                                            // If the category array is empty or every category
                                            // fails, this is never reached and the LBS data is not
                                            // attached to the mapping.
                                            mappingData.setTvutLBS(tvutLBS);
                                        } catch (JSONException e) {
                                            Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                        }
                                    }

                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                }
                setData.setMappingData(mappingData);

            } catch (JSONException e) {
                Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
                return null;
            }
        }
        return setData;
    }

    /**
     * Waits delayRate milliseconds in whole 500 ms slices and returns true when the full wait
     * completes. It returns false on interrupt or as soon as active is cleared. delayRate / 500
     * truncates: 3000 gives 6 slices, 1200 gives 2, and anything below 500 returns true at once
     * without sleeping.
     */
    private boolean sseSleep(int delayRate) {
        final int sleepTime = DEFALT_DELAY_UNIT;
        int ct = delayRate / sleepTime;

        for (int i = 0; i < ct; i++) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            // Checking after each slice keeps the delay between setActive(false) and the end of
            // the loop to about 500 ms.
            if (!active) {
                return false;
            }
        }
        return true;
    }
}
