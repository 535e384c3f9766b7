// Stand-in for the Kakao SDK (not served): the SDK's debug log.
package com.kakao.util.helper.log;

public class Logger {
    public static void d(String msg) {
        android.util.Log.d("KakaoSDK", msg);
    }
}
