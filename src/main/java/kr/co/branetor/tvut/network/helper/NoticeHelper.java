/*
 * Turns the notice-list reply into NoticeItem objects for NetworkManager.requestNotice. The JSON
 * text is opened with org.json to reach the noticeList array, and each element is converted by one
 * Gson instance.
 */
package kr.co.branetor.tvut.network.helper;

import com.google.gson.Gson;

import java.util.ArrayList;

import kr.co.branetor.tvut.item.NoticeItem;
import kr.co.branetor.tvut.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice 를 처리하는 Helper.
 * 
 */
public class NoticeHelper {
	private final static String TAG = "NoticeHelper";
	
	/**
	 * NoticeRequestListener
	 * 
	 * @see NoticeHelper
	 */
	public interface NoticeRequestListener {
		public void onSuccess(ArrayList<NoticeItem> result);
		public void onError(Exception exception);
	} //NoticeRequestListener
	
    /**
     * Response Json 데이터를 객체화한다.
     * 
     * @param response
     * @return
     * @throws JSONException
     */
    public static ArrayList<NoticeItem> parse(String response) throws JSONException{
    	ArrayList<NoticeItem> result = null;

        // A null response gives null, while an empty noticeList gives an empty list.
        if(response != null){
        	Gson gson = new Gson();
        	JSONObject object = new JSONObject(response);
            // A reply without noticeList throws a JSONException out of parse, which requestNotice
            // reports through onError.
            JSONArray noticeArray = object.getJSONArray("noticeList");
            result = new ArrayList<NoticeItem>();
            for (int i = 0; i < noticeArray.length(); i++) {
            	// An element that is not a JSON object is logged and skipped, so three entries
            	// with one bad one give a list of two.
            	try {
            		result.add(gson.fromJson(noticeArray.getJSONObject(i).toString(), NoticeItem.class));
            	} catch (JSONException e) { 
            		Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
            	}
            }
        } //if
        return result;
    }

} //NoticeHelper
