package kr.co.branetor.tvut.network.helper;

import com.google.gson.Gson;

import kr.co.branetor.tvut.item.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchHelper 를 처리하는 Helper.
 * 
 */
public class SearchHelper {
	
	/**
	 * SearchRequestListener
	 * 
	 * @see SearchHelper
	 */
	public interface SearchRequestListener{
		public void onSuccess(SearchResult result);
		public void onError(int errorCode);
	} //SearchRequestListener
	
	/**
	 * Post 로 전송할 Json 데이터를 만든다.
	 * 
	 * @param voiceTag
	 * @return JSONObject
	 */
	public JSONObject getJson(String voiceTag) {
		JSONObject jsonObject = new JSONObject();
		try {
			// A null voiceTag is dropped by put, leaving an empty body.
			jsonObject.put("voiceTag", voiceTag);
		} catch (JSONException e) { e.printStackTrace(); }
		return jsonObject;
	}

    /**
     * Response Json 데이터를 객체화한다.
     * 
     * @param response
     * @return SearchResult
     */
    public SearchResult parse(String response){
    	SearchResult result = null;

        // Null or empty text gives a null result, which the caller passes straight to onSuccess.
        if(response != null && !response.isEmpty()){
            result = new Gson().fromJson(response, SearchResult.class);
        } //if
        
        return result;
    }
    
} //SearchHelper
