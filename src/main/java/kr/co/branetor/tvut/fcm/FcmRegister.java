package kr.co.branetor.tvut.fcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.UUID;

import kr.co.branetor.tvut.util.Log;

/**
 * 푸시 토큰 등록 (호출하는 쪽의 "GCM" 이름 그대로).
 *
 * The push service client (Firebase Cloud Messaging) is not part of this build: the token is made once on this
 * device and kept in the preferences, and registGCM hands it to the handler as the service's answer would come.
 */
public class FcmRegister {
    private static final String TAG = "FcmRegister";
    private static final String PREF_NAME = "fcm";
    private static final String PREF_KEY_TOKEN = "registrationId";
    private static final int MSG_REGIST = 1;

    private Activity activity;
    private Handler handler;

    public FcmRegister(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * 토큰을 등록하고 결과(regid 또는 exception)를 handler 로 보낸다.
     */
    public void registGCM() {
        Bundle data = new Bundle();
        try {
            // The token is made once and then reused. A stored value is returned as is, and only a
            // missing one gets a new random UUID.
            String regid = getRegistrationId(activity);
            if (regid == null) {
                regid = UUID.randomUUID().toString();
                // commit writes synchronously, so a later getRegistrationId returns this same
                // token.
                activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_KEY_TOKEN, regid).commit();
            }
            data.putString("regid", regid);
        } catch (Exception e) {
            Log.e(TAG, "[registGCM] " + e);
            // String.valueOf turns a null message into the text "null", so the bundle always holds
            // a string.
            data.putString("exception", String.valueOf(e.getMessage()));
        }

        if (handler != null) {
            // Success and failure both arrive as one MSG_REGIST message. This lets stopRegist
            // cancel it while it is still queued.
            Message msg = handler.obtainMessage(MSG_REGIST);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * 보내지 않은 등록 결과를 취소한다.
     */
    public void stopRegist() {
        if (handler != null) {
            // Only removes messages still in the queue. A result already handled cannot be taken
            // back.
            handler.removeMessages(MSG_REGIST);
        }
    }

    /**
     * 저장된 토큰 (없으면 null).
     */
    public String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_KEY_TOKEN, null);
    }
}
