package kr.co.branetor.tvut.network.helper;

import com.google.gson.Gson;

import kr.co.branetor.tvut.item.AppInfo;

import org.json.JSONException;

/**
 * AppInfoCheckHelper 를 처리하는 Helper.
 * 
 */
public class AppInfoCheckHelper {
	private final static String TAG = "AppInfoCheckHelper";
	
	/**
	 * AppInfoCheckRequestListener
	 * 
	 * @see AppInfoCheckHelper
	 */
	public interface AppInfoCheckRequestListener {
		public void onSuccess(AppInfo appInfo);
		public void onError(Exception exception);
	} //AppInfoCheckRequestListener
	
    /**
     * Response Json 데이터를 객체화한다.
     * 
     * @param response
     * @return
     * @throws JSONException
     */
    public static AppInfo parse(String response) throws JSONException{
        // A null response yields null, which the caller passes on to onSuccess. Gson fills AppInfo
        // fields by name and ignores unknown JSON keys.
        AppInfo result = null;

        if(response != null){
            result = new Gson().fromJson(response, AppInfo.class);
        } //if
        return result;
    }

} //AppInfoCheckHelper
