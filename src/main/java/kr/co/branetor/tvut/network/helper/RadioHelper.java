/*
 * Converts the song list reply for a channel into RadioItem objects for
 * NetworkManager.requestRadio. It finds the songList array with org.json and maps each entry with
 * Gson, keeping the entries in reply order.
 */
package kr.co.branetor.tvut.network.helper;

import com.google.gson.Gson;

import java.util.ArrayList;

import kr.co.branetor.tvut.item.RadioItem;
import kr.co.branetor.tvut.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Radio 를 처리하는 Helper.
 * 
 */
public class RadioHelper {
	private final static String TAG = "RadioHelper";
	
	/**
	 * RadioRequestListener
	 * 
	 * @see RadioHelper
	 */
	public interface RadioRequestListener {
		public void onSuccess(ArrayList<RadioItem> result);
		public void onError(Exception exception);
	} //RadioRequestListener
	
    /**
     * Response Json 데이터를 객체화한다.
     * 
     * @param response
     * @return
     * @throws JSONException
     */
    public static ArrayList<RadioItem> parse(String response) throws JSONException{
    	ArrayList<RadioItem> result = null;

        // A null response gives null, while an empty songList gives an empty list.
        if(response != null){
        	Gson gson = new Gson();
        	JSONObject object = new JSONObject(response);
            // A reply without songList throws a JSONException out of parse, which requestRadio
            // reports through onError.
            JSONArray songArray = object.getJSONArray("songList");
            result = new ArrayList<RadioItem>();
            for (int i = 0; i < songArray.length(); i++) {
            	// An entry that is not a JSON object is logged and skipped, so the list can be
            	// shorter than songList.
            	try {
            		result.add(gson.fromJson(songArray.getJSONObject(i).toString(), RadioItem.class));
            	} catch (JSONException e) { 
            		Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
            	}
            }
        } //if
        return result;
    }

} //RadioHelper
