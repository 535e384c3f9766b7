/*
 * Builds the JSON body for the login POST that NetworkManager.requestAppLogin sends, and turns the
 * reply back into a LogInResult with Gson. The body combines fixed request fields with optional
 * user details, device details and the app version, and getDisplaySize supplies the resolution
 * string for the device part.
 */
package kr.co.branetor.tvut.network.helper;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.google.gson.Gson;
import com.talsara.device.DeviceKeyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.branetor.tvut.item.LogInResult;
import kr.co.branetor.tvut.util.Log;
import kr.co.branetor.tvut.util.SupportUtil;
import kr.co.branetor.tvut.util.TVUTState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppLoginHelper 를 처리하는 Helper.
 * 
 */
public class AppLoginHelper {
	private final static String TAG = "AppLoginHelper";
	
	/**
	 * AppLoginRequestListener
	 * 
	 * @see AppLoginHelper
	 */
	public interface AppLoginRequestListener {
		public void onResult(LogInResult result);
		public void onError(Exception exception);
	} //AppLoginRequestListener
	
	/**
	 * 로그인 요청 JSON 데이터를 만든다.
	 * 
	 * @param context
	 * @param loginType
	 * @param userNumber
	 * @param pushToken
	 * @return JSONObject
	 */
	public static JSONObject getJson(Context context, String loginType, String userNumber, String pushToken) {
		JSONObject mainParams = new JSONObject();

		Date nowDate = new Date();
		// No time zone is set, so timestamp is the device's local time with no offset, in the form
		// yyyy-MM-ddTHH:mm:ss.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.KOREA);
		
		try {
			// user-agent joins the OS release with a fixed app label, e.g. release 9 gives
			// Android9;app1.0.1.
			StringBuilder useragent = new StringBuilder();
			useragent.append("Android");
			useragent.append(Build.VERSION.RELEASE);
			useragent.append(";");
			useragent.append("app");
			useragent.append("1.0.1");
			mainParams.put("user-agent", useragent.toString());
			mainParams.put("method", "LOGIN");
			mainParams.put("timestamp", formatDate.format(nowDate));
			
			// 로그인 타입이 있는 경우 사용자 정보 추가
			if (loginType != null) {
				// userInfo is added only when loginType is non-null, and a null userNumber leaves
				// userId out because put drops null values.
				JSONObject userInfoObj = new JSONObject();
				userInfoObj.put("loginType", loginType);
				userInfoObj.put("userId", userNumber);
				mainParams.put("userInfo", userInfoObj);
				Log.d(TAG, "[ApploginThread] userinfo=[" + userInfoObj.toString() + "]");
			}
			
			// Device info
			JSONObject deviceJson = new JSONObject();
			deviceJson.put("devType", "android");
			deviceJson.put("devVersion", "" + Build.VERSION.SDK_INT);
			deviceJson.put("model", Build.MODEL);
			deviceJson.put("resolution", getDisplaySize(context));
			deviceJson.put("uuid", DeviceKeyUtil.getDeviceId(context));
			// A null pushToken leaves gcmRegistrationId out of devInfo, since put drops null
			// values.
			deviceJson.put("gcmRegistrationId", pushToken);
			mainParams.put("devInfo", deviceJson);
			Log.d(TAG, "[ApploginThread] devinfo=[" + deviceJson.toString() + "]");

			// Application info
			JSONObject appDataJson = new JSONObject();
			appDataJson.put("tvutVersion", TVUTState.getApplicationVersion(context));
			mainParams.put("appInfo", appDataJson);
			Log.d(TAG, "[ApploginThread] appinfo=[" + appDataJson.toString() + "]");

			Log.d(TAG, "[ApploginThread] Total JSON Data=[" + mainParams.toString() + "]");
		} catch (JSONException ex) {
			// Failures are only printed and the body built so far is still returned, so if the
			// device id lookup throws, the login is sent without devInfo or appInfo.
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return mainParams;
	} //getJson

    /**
     * Response Json 데이터를 객체화한다.
     * 
     * @param response
     * @return
     * @throws JSONException
     */
    public static LogInResult parse(String response) throws JSONException{
    	// A null response gives null, which requestAppLogin passes straight to onResult.
    	LogInResult result = null;

        if(response != null){
            result = new Gson().fromJson(response, LogInResult.class);
        } //if
        return result;
    }
    
    /**
	 * 디스플레이 사이즈 값을 리턴한다.
	 * 
	 * @param context
	 * @return String
	 */
	private static String getDisplaySize(Context context) {
		// The screen size is joined as width x height, e.g. a 1080 by 1920 screen gives 1080x1920.
		Point p = SupportUtil.getScreenSize(context);
		StringBuilder result = new StringBuilder();
		result.append("");
		result.append(p.x);
		result.append("x");
		result.append(p.y);
		return result.toString();
	} //getDisplaySize

} //AppLoginHelper
