/*
 * Returns one identifier per app install. The identifier is cached in a static field, loaded from
 * a private SharedPreferences file, and replaced by a new random UUID that is written back when
 * the stored value is missing, empty or equal to one rejected constant. getDeviceId runs this
 * through the synchronized getDeviceKey and setDeviceKey helpers. isDebug gates its log lines on
 * the app's debuggable flag. getDeviceMacAddress separately reads the current Wi-Fi connection
 * info.
 */
package com.talsara.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class DeviceKeyUtil
{
    private static final String		TAG = "DeviceKeyUtil";
    private static final String		PREF_NAME = "DeviceKeyUtil";
    private static final String		DEVICE_KEY = "deviceUniqueKey";
    
    
    /**
     * Set by the first successful getDeviceId call and returned by every later call in the same
     * process.
     */
    private static String m_deviceId = null;
    
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) throws Exception
    {
    	// The cached value wins, so a key changed in preferences after the first call is not seen
    	// until the process restarts.
    	if(m_deviceId != null)
    	{
    		return m_deviceId;
    	}
    	
    	// step 1. 기기고유키 로드 작업
    	m_deviceId = getDeviceKey(context, PREF_NAME, Context.MODE_PRIVATE, DEVICE_KEY);
    	
    	if(isDebug(context))
    	{
    		Log.d(TAG, "1. Load device key=[" + m_deviceId + "]");
    	}
   
    	// This exact string is treated like an absent key, so it is never kept or returned.
    	if("ffffffff-ef05-ac4a-0000-000000000000".equals(m_deviceId))
        {
        	m_deviceId = null;
        }
        
        // TextUtils.isEmpty is true for both null and "", so a blank stored value also leads to a
        // new key.
        if(m_deviceId == null  || TextUtils.isEmpty(m_deviceId))
        {
        	UUID uuid;
        	
        	uuid = UUID.randomUUID();
        	m_deviceId = uuid.toString();
        	
        	// Redraws until the UUID differs from the rejected constant, so a generated key never
        	// equals it.
        	while("ffffffff-ef05-ac4a-0000-000000000000".equals(m_deviceId))
        	{
        		uuid = UUID.randomUUID();
        		m_deviceId = uuid.toString();
        	}
        	
        	if(isDebug(context))
        	{
        		Log.d(TAG, "6. get Final UUID=[" + m_deviceId + "]");
        	}
        	
        	// step 8. 기기고유키 저장
        	setDeviceKey(context, PREF_NAME, Context.MODE_PRIVATE, DEVICE_KEY, m_deviceId);
        }
        
        return m_deviceId;
    }
    
    public static String getDeviceMacAddress(Context context)
    {
    	WifiManager wifiManager;
    	
    	wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wInfo = wifiManager.getConnectionInfo();
	    String macAddress = "";
	    
	    // A null MAC address becomes "", so callers never get null from this method.
	    if(wInfo.getMacAddress() != null) {
	    	macAddress = wInfo.getMacAddress();
	    }

	    return macAddress;
    }
    
    @SuppressLint("InlinedApi")
    private static String getBuildSerial() {
    	// Build.SERIAL is read only above GINGERBREAD; older versions get "".
    	if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
    		return android.os.Build.SERIAL;
    	}
    	else {
    		return "";
    	}
    }
    
    /**
     * 기기 정보 저장
     * @param context
     * @param prefName
     * @param mode
     * @param key
     * @param value
     * @return commit 결과
     */
    private static synchronized boolean setDeviceKey(Context context, String prefName, int mode, String key, String value)
    {
    	SharedPreferences pref;
        SharedPreferences.Editor ed;
	    
    	pref = context.getSharedPreferences(prefName, mode);
        ed = pref.edit();
        ed.putString(key, value);
        
        // commit writes synchronously and returns whether the write succeeded; getDeviceId ignores
        // this result, so after a failed write the key stays cached but a new one is drawn in the
        // next process.
        return ed.commit();
    }
    
    /**
     * 기기 정보 읽기
     * 
     * @param context
     * @param prefName
     * @param mode
     * @param key
     * @return 저장된 값, 없으면 null
     */
    private static synchronized String getDeviceKey(Context context, String prefName, int mode, String key)
    {
    	SharedPreferences pref;
        
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // A missing key yields null, which getDeviceId treats as absent.
        return pref.getString(key, null);
    }
    
    private static boolean isDebug(Context ctx)
    {
    	boolean  isDebug;
		ApplicationInfo appInfo;
    	
    	isDebug = false;
    	
    	try {
			appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			
			if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			{
				isDebug = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, isDebug stays false and logging stays off.
			e.printStackTrace();
		}
    	
    	return isDebug;
    }
}
