package kr.co.branetor.tvut.network.helper;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LeaveMember 를 처리하는 Helper.
 * 
 */
public class LeaveMemberHelper {
	private final static String TAG = "LeaveMemberHelper";
	
	/**
	 * LeaveMemberRequestListener
	 * 
	 * @see LeaveMemberHelper
	 */
	public interface LeaveMemberRequestListener {
		public void onSuccess(LeaveMemberResult result);
		public void onError(Exception exception);
	} //LeaveMemberRequestListener
	
	/**
	 * Post 로 전송할 Json 데이터를 만든다.
	 * 
	 * @param sessionId
	 * @return JSONObject
	 */
	public static JSONObject getJson(String sessionId) {
		JSONObject jsonObject = new JSONObject();
		try {
			// A null sessionId makes put drop the key, so the body is sent as an empty object.
			jsonObject.put("tvutSessionId", sessionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

    /**
     * Response Json 데이터를 객체화한다.
     * 
     * @param response
     * @return LeaveMemberResult
     * @throws JSONException
     */
    public static LeaveMemberResult parse(String response) throws JSONException{
    	LeaveMemberResult result = null;

        if(response != null){
            result = new Gson().fromJson(response, LeaveMemberResult.class);
        } //if
        return result;
    }
    
    /**
     * 회원 탈퇴 결과
     * 
     *
     */
    public class LeaveMemberResult {
    	/**
    	 * Filled by Gson by field name, so the response keys must be tvutSessionId and result.
    	 */
    	String tvutSessionId;
    	String result;
    	
    	/**
    	 * 탈퇴 성공여부 리턴
    	 * 
    	 * @return
    	 */
    	public boolean isSuccess() {
    		// Case-insensitive, so "y" also counts. Any value other than Y or E, or a missing one,
    		// makes both isSuccess and isError false.
    		return result != null && result.toUpperCase().equals("Y");
    	}
    	
    	/**
    	 * 탈퇴 에러여부 리턴
    	 * 
    	 * @return
    	 */
    	public boolean isError() {
    		return result != null && result.toUpperCase().equals("E");
    	}
    	
    } //LeaveMemberResult
    
} //LeaveMemberHelper
