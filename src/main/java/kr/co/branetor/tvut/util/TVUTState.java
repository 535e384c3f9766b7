/*
 * Holds process-wide app state in static fields behind class-synchronized accessors, next to the
 * server endpoint constants. The session id is cached in memory and backed by LoginDBManager. The
 * main-page URL is cached and persisted through MyPreference, and setNowPage checks each visited
 * URL against it to set the home flag that isHomePage reports. Other members read version strings
 * from resources and keep popup and per-service activation flags. They also report network
 * availability, subject to the cellular opt-in set by setUseCellularData.
 */
package kr.co.branetor.tvut.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talsara.device.DeviceKeyUtil;
import com.talsara.sns.LoginDBManager;

import kr.co.branetor.tvut.R;
import kr.co.branetor.tvut.item.ProgramInfoList;

public class TVUTState {
	public static final String SERVER_IP = "https://app-server.example";
	public static final String SERVER_PREFIX = "https://app-server.example/";
	public static final String SERVER_NOTICE_PREFIX = "https://app-server.example/";
	public static final String SERVER_RADIO_PREFIX = "https://app-server.example/";
	public static final String URL_NOTICE_SERVER = "https://app-server.example/ws/interface/getNotice.do";
	public static final String URL_RADIO_SERVER = "https://app-server.example/ws/interface/history.do";
	public static final String URL_LOGIN_SERVER = "https://app-server.example/ws/interface/logon.do";
	public static final String URL_APPINFO_SERVER = "https://app-server.example/ws/interface/getAppInfo.do";
	public static final String URL_AM_REGIST_SERVER = "https://app-server.example/ws/amplaza/join.do";
	public static final String URL_USER_CHECK_SERVER = "https://app-server.example/ws/amplaza/checkUserInfo.do";
	public static final String URL_PAGEVIEW_SERVER = "https://app-server.example/ws/interface/addPvCount.do";
	public static final String URL_LEAVE_SERVER = "https://app-server.example/ws/interface/secession.do";

	private static final String SERVER_PROTOCOL = "https";
	private static final String PROTOCOL_HTTP = "http";
	private static final String PROTOCOL_HTTPS = "https";
	
	/**
	 * Set as a side effect of getDebugMode; it stays false until that method runs with a non-null
	 * Context.
	 */
	public static boolean DEBUG_LOG;

    /**
     * Built from SERVER_PREFIX at class initialization, so changing the prefix moves these paths
     * too.
     */
    public static final String URL_IMAGE_LBS_PREFIX = SERVER_PREFIX + "upload/lbs/";
    public static final String URL_IMAGE_SNS_PREFIX = SERVER_PREFIX + "upload/sns/";
	
	public static final String DEF_GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String DEF_NETWORK_USE_MOBILE = "UsedMobileNetwork";
	public static final int DEF_NETWORK_MOBILE_NOT_USE = 1;
	public static final int DEF_NETWORK_MOBILE_USE = 0;

	public static final String URL_SEARCH_SERVER = "https://app-server.example/ws/interactive/voiceTagSearchJson.do";
	public static final String URL_SSE_SERVER = "https://app-server.example/ws/interface/contentInfo.do";
	public static final String URL_QUERY_SERVER = "https://app-server.example/ws/interface/recogContent.do";

	public static final String URL_STUDIO_SERVER = "https://app-server.example/ws/interactive/studio.do";
	public static final String URL_STUDIO_SERVER_ENG = "https://app-server.example/ws/interactive/studio.do?userType=for";	
	public static final String URL_ATTENDANCE_SERVER = "https://app-server.example/ws/joEvent/attendanceProgram.do";
	public static final String URL_EVENTINFO_SERVER = "https://app-server.example/ws/joEvent/eventInfo.do";
	public static final String URL_ENTEREVENT_SERVER = "https://app-server.example/ws/joEvent/enterForAnEvent.do";


	// 내댓글 통신 URL
	public static final String URL_MYCOMMENT_SERVER = "https://app-server.example/ws/interactive/myComment.do";
	public static final String URL_MYCOMMENT_SERVER_ENG = "https://app-server.example/ws/interactive/myComment.do?userType=for";	

	public static final long INTRO_TIME = 2000;

	public static final int SNS_TWITTER = 0;
	public static final int SNS_FACEBOOK = 1;
	public static final int SNS_KAKAOTALK = 2;

    public static final String DEF_LOGIN_PROFILE_IMAGE_PATH = "loginImg.png";

    // Login skip.
    public static final String DEF_LOGIN_SKIP = "LoginSkip";
    public static final String DEF_ACCESSTERM_SKIP = "AccessTermSkip";

    // Shared Preference file name.
    public static final String DEF_SHAREDPREF = "KBSTVUTINTRO";

	// SSO
	public static final String URL_KBS_SSO = "https://sso-server.example/api/token";
	public static final String URL_KBS_SSO_LOGIN = "https://sso-server.example/SSO/KBSApp/AppLogon.php?os=android&svccode=";

    // Foreigner user URL Parameter.
    public static final String USER_LANGUAGE_PARAMETER_FOREIGNER = "?userType=for";
    /**
     * Both language parameters begin with '?', so they fit only a URL that has no query string
     * yet.
     */
    public static final String USER_LANGUAGE_PARAMETER_KO = "?userType=ko";

	/**
	 * Reads FLAG_DEBUGGABLE from the package's ApplicationInfo; a failed lookup stores and returns
	 * false. A null Context returns false without touching DEBUG_LOG.
	 */
	public static synchronized boolean getDebugMode(Context ctx) {
        if( ctx == null ) return false;

        boolean bRet = false;

        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            bRet = ( appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE ) !=0;
        } catch ( PackageManager.NameNotFoundException e) {
            Log.e("TVUTState",e.toString());
        }
        DEBUG_LOG = bRet;
        return bRet;
    }

	private TVUTState() {
	}

	private static TVUTState tvutState = null;
	private static ProgramInfoList programInfoList = null;
	
	private static String sessionId = null;
	private static boolean activeTwitter = false;
	private static boolean activeFacebook = false;
	private static boolean activeKbs = false;

	private static String fragmentTAG = "";
	
	private static boolean network_wifi = false;
	private static boolean network_cellular = false;
	
	private static String fragmentHistoryTAG = "";
	private static String fragmentResultTAG = "";
	
	/**
	 * url_main is filled lazily by getMainPage or directly by setMainPage, and stays null until
	 * one of them runs.
	 */
	private static String url_main = null;	
	private static String url_main_popup = null;	
	private static String url_event = null;	
	/**
	 * True when the last URL given to setNowPage was recognised as the main page.
	 */
	private static boolean isMainUrl = true;
	private static boolean active_popup = false;
	
	// Cellular Data is used. Default is false.
	private static boolean use_cellular = false;
	
	private static final String URL_HOME = "http://mobile-home.example/";
	private static final String URL_MYPAGE = "https://app-server.example/ws/amplaza/modify.do";
	private static final String URL_MYPAGE_ENG = "https://app-server.example/ws/amplaza/modify.do?userType=for";	
	private static final String URL_EVENT_MAIN_PAGE = "http://203.0.113.10/joEvent/event/eventMain.do";

	/**
	 * All state is static, so the returned instance carries none of its own.
	 */
	public static synchronized TVUTState getInstance() {
		if (tvutState == null) {
			tvutState = new TVUTState();
		}
		return tvutState;
	}

	/**
	 * Integer.parseInt throws NumberFormatException if the resource string is not a plain integer.
	 */
	public static synchronized int getAppGenerationVersion(Context ctx) {
		return Integer.parseInt(ctx.getResources().getString(
				R.string.app_generation_version));
	}

	public static synchronized int getAppMajorVersion(Context ctx) {
		return Integer.parseInt(ctx.getResources().getString(
				R.string.app_major_version));
	}

	public static synchronized int getAppMinorVersion(Context ctx) {
		return Integer.parseInt(ctx.getResources().getString(
				R.string.app_minor_version));
	}

	public static synchronized String getApplicationVersion(Context ctx) {
		return ctx.getResources().getString(R.string.app_version);
	}

	/**
	 * Joins the three version resources with no separator, e.g. "2", "1", "5" give "215"; this
	 * form is sent as the appVersion cookie.
	 */
	public static synchronized String getApplicationVersionTrimDot(Context ctx) {
		return (ctx.getResources().getString(R.string.app_generation_version)
				+ ctx.getResources().getString(R.string.app_major_version) + ctx
				.getResources().getString(R.string.app_minor_version));
	}

	public static synchronized String getApplicationVerSeq(Context ctx) {
		return ctx.getResources().getString(R.string.app_version_seq);
	}

	public static synchronized String getAppReleaseDate(Context ctx) {
		return ctx.getResources().getString(R.string.app_release_date);
	}

	public static synchronized void setProgramInfoList(
			ProgramInfoList setProgramInfoList) {
		programInfoList = setProgramInfoList;
	}

	public static synchronized ProgramInfoList getProgramInfoList() {
		return programInfoList;
	}

	public static synchronized String getFragmentTAG() {
		return fragmentTAG;
	}

	public static synchronized void setFragmentTAG(String tag) {
		fragmentTAG = tag;
	}

	public static synchronized String getFragmentResultTAG() {
		return fragmentResultTAG;
	}

	public static synchronized void setFragmentResultTAG(String tag) {
		fragmentResultTAG = tag;
	}
	
	public static synchronized String getFragmentHistoryTAG() {
		return fragmentHistoryTAG;
	}

	public static synchronized void setFragmentHistoryTAG(String tag) {
		fragmentHistoryTAG = tag;
	}
	
	public static synchronized boolean isActiveTwitter() {
		return activeTwitter;
	}

	public static synchronized void setActivateTwitter(boolean activate) {
		activeTwitter = activate;
	}

	public static synchronized boolean isActiveFacebook() {
		return activeFacebook;
	}

	public static synchronized void setActivateFacebook(boolean activate) {
		activeFacebook = activate;
	}

	public static synchronized boolean isActiveKbs() {
		return activeKbs;
	}

	public static synchronized void setActivateKbs(boolean activate) {
		activeKbs = activate;
	}
	
	/**
	 * The database is read only while the cache is null, so if it also returns null the lookup
	 * repeats on every call.
	 */
	public static synchronized String getSessionId(Context ctx) {
		if (sessionId == null) {
			sessionId = LoginDBManager.getSessionId(ctx);
		}
		
		return sessionId;
	}
	
	/**
	 * Cache and database are updated together, so later reads come from the cache.
	 */
	public static synchronized void setSessionId(Context ctx, String id) {
		sessionId = id;
		LoginDBManager.setSessionId(ctx, id);
	}
	
	/**
	 * Clearing the cache as well as the database makes the next getSessionId read the database
	 * again.
	 */
	public static synchronized void deleteSessionId(Context ctx) {
		sessionId = null;
		LoginDBManager.deleteSessionId(ctx);
	}
	
	/**
	 * Persists under the key MAIN_PAGE using the application context, then updates the cache read
	 * by getMainPage and setNowPage.
	 */
	public static synchronized void setMainPage(Context ctx, String url) {
		store(ctx.getApplicationContext(), "MAIN_PAGE", url);
		url_main = url;
	}
	
	/**
	 * The first call reads the stored value with URL_HOME as fallback; later calls return the
	 * cache.
	 */
	public static synchronized String getMainPage(Context ctx) {
		if (url_main == null) {
			url_main = restore(ctx.getApplicationContext(), "MAIN_PAGE", URL_HOME);
		}
		
		return url_main;
	}
	
	/**
	 * Reads the url_main field directly, so before setMainPage or getMainPage has run the
	 * comparison uses URL_HOME. With url_main = A, both A and A# count as home, while A?x or a
	 * null url clear the flag.
	 */
	public static synchronized void setNowPage(String url) {
		isMainUrl = false;

		if (url_main != null) {
			if (url != null && url.equals(url_main)) {
				isMainUrl = true;
			} else if (url != null && url.equals(url_main + "#")) {
				isMainUrl = true;
			}
		} else {
			if (url != null && url.equals(URL_HOME)) {
				isMainUrl = true;
			}
		}
		
		Log.d("TVUTState","setNowPage=["+url+"], isMainUrl=["+isMainUrl+"]");
	}
	
	public static synchronized boolean isHomePage() {
		return isMainUrl;
	}

	public static synchronized void setEventPage(String url) {
		url_event = url;
	}
	
	public static synchronized String getEventPage() {
		return url_event;
	}
	
	/**
	 * A null URL is stored but leaves active_popup unchanged; a non-null URL always activates the
	 * popup.
	 */
	public static synchronized void setPopupPage(String url) {
		url_main_popup = url;
		
		if (url_main_popup != null) {
			active_popup = true;
		}
	}
	
	/**
	 * Returns the URL only while the popup is active, so setActivePopup(false) hides it without
	 * clearing it.
	 */
	public static synchronized String getMainPopupPage() {
		if (active_popup) {
			return url_main_popup;
		}
		
		return null;
	}
	
	public static synchronized void setActivePopup(boolean active) {
		active_popup = active;
	}
	
	public static synchronized boolean isPopupActive() {
		return active_popup;
	}

	public static synchronized String getMyPage() {
		return URL_MYPAGE;
	}

	public static synchronized String getMyPageEng() {
		return URL_MYPAGE_ENG;
	}	

	public static synchronized String getEventMainPage() {
		return URL_EVENT_MAIN_PAGE;
	}

	/**
	 * This opt-in governs both network checks below; it starts false, so only Wi-Fi counts until
	 * it is set.
	 */
	public static synchronized void setUseCellularData(boolean use) {
		use_cellular = use;
	}
	
	// Get mobile network.
	// If wifi is connected, return false.
	// Can use mobile network and network is connected, return true.
	// Other return false.
	public static synchronized boolean getCelluarNetworkState(Context ctx) {
		// Cellular data not use cancel.
		if (!use_cellular) {
			return false;
		}
		
		// The local network_wifi shadows the static field of that name; a null Context or other
		// exception lands in the catch and yields false.
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo network_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo network_wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
	        
			if (network_wifi != null && network_wifi.isConnected()) {
				return false;
			} else if (network_mobile != null && network_mobile.isConnected() && use_cellular) {
				return true;
			} else if (network_wimax != null && network_wimax.isConnected() && use_cellular) {
				return true;
			}
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * True when Wi-Fi is connected, or when mobile or WiMAX is connected with the opt-in set; e.g.
	 * with the opt-in off and only mobile connected it returns false. If all three NetworkInfo
	 * lookups are null, the thrown exception is caught and false is returned.
	 */
	public static synchronized boolean getNetworkState(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo network_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo network_wimax = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
	        
			// 모바일 네트워크 사용 중이면서 모바일 데이터 허용
			if (network_mobile != null && network_mobile.isConnected() && use_cellular) {
				return true;
			}
			
	        // 와이맥스 네트워크 사용 중이면서 모바일 데이터 허용
	        if (network_wimax != null && network_wimax.isConnected() && use_cellular) {
	            return true;
	        }
	        
	        // 와이파이 네트워크 사용 중
	        if (network_wifi != null && network_wifi.isConnected()) {
	        	return true;
	        }
	        
	        if (network_mobile == null && network_wimax == null && network_wifi == null) {
	        	throw new Exception("Can not use network.");
	        }
	        
	        return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Delegates to DeviceKeyUtil and lets its exception reach the caller; unlike the other
	 * accessors here it is not synchronized.
	 */
	public static String getDeviceId(Context ctx) throws Exception {
		return DeviceKeyUtil.getDeviceId(ctx);
	}

	/**
	 * Each call opens a new MyPreference on the given context; setMainPage and getMainPage pass
	 * the application context.
	 */
	private static void store(Context ctx, String key, String value) {
		MyPreference pref = new MyPreference(ctx);
		pref.put(key, value);
	}

	private static String restore(Context ctx, String key) {
		return restore(ctx, key, "");
	}

	/**
	 * def is passed to MyPreference.getValue as the fallback, which is how getMainPage gets
	 * URL_HOME.
	 */
	private static String restore(Context ctx, String key, String def) {
		MyPreference pref = new MyPreference(ctx);
		return pref.getValue(key, def);
	}
	
}
