/*
 * Writes the login session into WebView cookies through one CookieManager captured when the class
 * loads. modifyCookie sets the session and version cookies for a URL only when TVUTState holds a
 * session id, logCookie reads them back for logging, and clear empties the whole cookie store.
 */
package kr.co.branetor.tvut.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

public class TVUTCookieManager {
    private static final String TAG = TVUTCookieManager.class.getName();
    private static CookieManager cookieMgr = CookieManager.getInstance();

    public static void modifyCookie(Context ctx, String url) {
        cookieMgr.setAcceptCookie(true);
        // Both cookies go in only when a session id is known; appVersion holds the three version
        // parts joined with no separator, e.g. "1", "2", "3" give 123.
        if(TVUTState.getSessionId(ctx) != null) {
            Log.d(TAG, "set Cookie");
            cookieMgr.setCookie(url, "tvutSessionId="
                    + TVUTState.getSessionId(ctx));
            cookieMgr.setCookie(url, "appVersion="
                    + TVUTState.getApplicationVersionTrimDot(ctx));
            Log.e(TAG, "Cookie set for url=[" + url + "]");
        }
        else {
            Log.d(TAG,"not set Cookie");
            // Can't set Cookie.
            if(TVUTState.getSessionId(ctx) == null) {
                Log.d(TAG, "SessionId is null.");
            }
            else {
                if(cookieMgr.getCookie(url) != null) {
                    Log.d(TAG, url + " cookie=[" + cookieMgr.getCookie(url) + "]");
                }
            }
        }
    }

    public static void logCookie(Context ctx,String url) {
        String cookie = cookieMgr.getCookie(url);
        Log.d(TAG,"url=["+url+"], Cookie=["+cookie+"]");
    }

    public static void clear() {
        // From API 21 the newer removeAllCookies is used, with no callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieMgr.removeAllCookies(null);
        } else {
            cookieMgr.removeAllCookie();
        }
    }
}
