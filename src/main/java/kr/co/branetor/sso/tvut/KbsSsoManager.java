/*
 * Keeps the app's SSO state in one shared instance that caches the KbsLogon, KbsUser and one-time
 * code in memory. Only the KbsLogon is persisted, as JSON in private SharedPreferences, so
 * automatic login survives restarts. Static Gson helpers turn JSON into the data classes and
 * return null instead of throwing. getKbsLogon reloads the stored JSON whenever the cache is
 * empty, and clearKbsSsoData empties both the cache and the stored copy.
 */
package kr.co.branetor.sso.tvut;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.branetor.sso.data.KbsCallback;
import kr.co.branetor.sso.data.KbsError;
import kr.co.branetor.sso.data.KbsLogon;
import kr.co.branetor.sso.data.KbsMeResult;
import kr.co.branetor.sso.data.KbsOneTimeCode;
import kr.co.branetor.sso.data.KbsUser;

public class KbsSsoManager {
	
	private static final String PREF_NAME = "kbssso"; // 저장할 파일 이름
	private static final String PREF_KEY_KBS_LOGON = "kbsLogon";
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private Context context;
	
	private KbsLogon kbsLogon;
	private KbsUser kbsUser;
	private KbsOneTimeCode oneTimeCode;
	
	/**
	 * Created on the first getSingleInstance call and kept for the life of the process. The
	 * Context passed first is the one used for all later preference access.
	 */
	private static KbsSsoManager	manager;
	
	private KbsSsoManager(Context context){
		this.context = context;
	}
	
	public static KbsSsoManager getSingleInstance(Context context){
		if(manager == null){
			manager = new KbsSsoManager(context);
		}
		return manager;
	}
	
	/**
	 * Gson errors are swallowed, and Gson yields null for null or empty input, so callers of every
	 * parse helper must handle a null result.
	 */
	public static KbsMeResult parseKbsMeResult(String kbsMeResultStr){
		KbsMeResult kbsMeResult = null;
		try{
			Gson gson = new Gson();
			kbsMeResult = gson.fromJson(kbsMeResultStr, KbsMeResult.class);
		}catch(Exception e){}
		return kbsMeResult;
	}
	
	public static KbsLogon parseKbsLogon(String kbsLogonStr){
		KbsLogon kbsLogon = null;
		try{
			Gson gson = new Gson();
			kbsLogon = gson.fromJson(kbsLogonStr, KbsLogon.class);
		}catch(Exception e){}
		return kbsLogon;
	}
	
	public static KbsOneTimeCode parseKbsOneTimeCode(String oneTimeStr){
		KbsOneTimeCode oneTimeCode = null;
		try{
			Gson gson = new Gson();
			oneTimeCode = gson.fromJson(oneTimeStr, KbsOneTimeCode.class);
		}catch(Exception e){}
		return oneTimeCode;
	}
	
	public static KbsUser parseKbsUser(String kbsUserStr){
		KbsUser kbsUser = null;
		try{
			Gson gson = new Gson();
			kbsUser = gson.fromJson(kbsUserStr, KbsUser.class);
		}catch(Exception e){}
		return kbsUser;
	}
	
	/**
	 * Splits the message on colons and returns the constant whose errorCode equals the first
	 * matching trimmed piece. For "fail : invalid svccode", the piece "fail" matches nothing and
	 * "invalid svccode" returns INVALID_SVCCODE. Returns null when no piece matches; the input
	 * must not be null.
	 */
	public static KbsError parseKbsError(String kbsErrorStr) {
        for (String s : kbsErrorStr.split(":")) {
            if (!s.isEmpty()) {
                for (KbsError error : KbsError.values()) {
                    if (error.getErrorCode().equals(s.trim())) {
                    	return error;
                    }
                }
            }
        }
        return null;
	}
	
	public static KbsCallback parseKbsCallback(String kbsCallbackStr){
		KbsCallback kbsCallback = null;
		try{
			Gson gson = new Gson();
			kbsCallback = gson.fromJson(kbsCallbackStr, KbsCallback.class);
		}catch(Exception e){}
		return kbsCallback;
	}

	/**
	 * Returns false only when the current time is past login_time plus expire_time seconds. For an
	 * expire_time of "3600", that limit is the login time plus 3,600,000 ms. A missing user or an
	 * unparseable field leaves the result true.
	 */
	public boolean isTokenExpire(){
		getKbsUser();
		
		if(kbsUser != null){
			try {
				Date loginDate = sdf.parse(kbsUser.getLogin_time());
				int expireTime = Integer.parseInt(kbsUser.getExpire_time()) * 1000;
				long loginMilliSecond = loginDate.getTime();
				if(System.currentTimeMillis() > (loginMilliSecond + expireTime)){
					return false;
				}
			} catch (ParseException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public void setKbsUser(KbsUser kbsUser){
		this.kbsUser = kbsUser;
	}
	
	public KbsUser getKbsUser(){
		return kbsUser;
	}
	
	/**
	 * KbsLogon 정보 반환
	 * 
	 * 메모리에 없으면 저장된 JSON 문자열을 불러와서 객체로 생성해 주는 역할
	 * @return KbsLogon kbsLogon
	 */
	public synchronized KbsLogon getKbsLogon() {
		// Restores from preferences only while the cache is empty. restoreData returns "" when
		// nothing is stored; the isEmpty check skips that case, so null is returned.
		if (kbsLogon == null) {
			String data = restoreData(PREF_KEY_KBS_LOGON);
			if (data != null && !data.isEmpty()) {
				Gson gson = new Gson();
				kbsLogon = gson.fromJson(data, KbsLogon.class);
			}
		}
		
		return kbsLogon;
	}
	
	/**
	 * 자동로그인을 위한 KbsLogon 정보 저장
	 * - 변수값 세팅
	 * @param kbsLogon
	 */
	public synchronized void setKbsLogon(KbsLogon kbsLogon) {
		this.kbsLogon = kbsLogon;
	}
	
	/**
	 * 자동로그인을 위한 KbsLogon 정보 저장
	 * - 데이터 파일에 저장
	 * @param kbsLogon
	 */
	public synchronized void storeKbsLogon(KbsLogon kbsLogon) {
		// The cache is updated first, then the same object is written as JSON, with both steps
		// under this object's lock.
		this.setKbsLogon(kbsLogon);

		Gson gson = new Gson();
		String dataStr = gson.toJson(kbsLogon);
		storeData(PREF_KEY_KBS_LOGON, dataStr);
	}
	
	public KbsOneTimeCode getOneTimeCode() {
		return oneTimeCode;
	}

	public void setOneTimeCode(KbsOneTimeCode oneTimeCode) {
		this.oneTimeCode = oneTimeCode;
	}
	
	/**
	 * 간단하게 Key-Value를 저장하는 코드
	 * @param key Key
	 * @param value Value
	 * @return 저장 성공 여부
	 */
	private boolean storeData(String key, String value) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			return editor.commit();
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/**
	 * 간단하게 Key로 저장된 Value를 불러오는 코드
	 * @param key Key
	 * @return Value
	 */
	private String restoreData(String key) {
		try {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			return prefs.getString(key, "");
		} catch (Exception e) {
			return "";
		}
	}
	
	public void clearKbsSsoData(){
		// Writes "" rather than removing the key, and getKbsLogon treats that as nothing stored.
		// Clearing the cache afterwards makes the next getKbsLogon go through that reload path.
		storeData(PREF_KEY_KBS_LOGON, "");
		kbsLogon = null;
	}
}
