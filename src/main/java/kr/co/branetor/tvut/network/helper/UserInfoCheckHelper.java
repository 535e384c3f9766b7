package kr.co.branetor.tvut.network.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserInfoCheck 를 처리하는 Helper.
 * 
 */
public class UserInfoCheckHelper {
	private final static String TAG = "UserInfoCheckHelper";
	
	/**
	 * UserInfoCheckRequestListener
	 * 
	 * @see UserInfoCheckHelper
	 */
	public interface UserInfoCheckRequestListener {
		public void onResponse(boolean result);
		public void onError(Exception exception);
	} //UserInfoCheckRequestListener
	
    /**
     * Response Json 데이터를 객체화한다.
     * 
     * @param response
     * @return
     * @throws JSONException
     */
    public static boolean parse(String response) throws JSONException{
        boolean result = false;

        if(response != null){
        	JSONObject json = new JSONObject(response);
        	// A missing saved key throws JSONException; only a null response returns false without
        	// parsing.
        	result = json.getBoolean("saved");
        } //if
        return result;
    }

} //UserInfoCheckHelper
