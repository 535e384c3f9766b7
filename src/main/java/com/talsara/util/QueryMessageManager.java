/*
 * Holds one query exchange. Header fields and a list of RequestData are serialized to JSON bytes,
 * and a reply's bytes are parsed back into header fields and a list of ResponseData. Outgoing keys
 * are lower or camel case, while replies are read with upper-case keys. Parse failures are kept in
 * lastErrorMsg, which parseQueryData turns into an exception and getLastErrorMsg hands out once.
 * Parsed responses are appended to any earlier list until clearList drops both lists.
 */
package com.talsara.util;

import android.util.Log;

import com.talsara.dna.util.RequestData;
import com.talsara.dna.util.ResponseData;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryMessageManager {
	private static final String TAG = "QueryMessageManager";
	private String source;
	private String operation;
	private String timeStamp;
	private String queryType;
	
	private String status;
	private String message;
	
	
	private List<RequestData> request = null;
	private List<ResponseData> response = null;
	
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	
	public String getQueryType() {
		return queryType;
	}
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getResponseSize()
	{
		if ( response == null  )
			return 0;
		else
			return response.size();
	}
	
	public List<ResponseData> getResponse() {
		// Returns null when nothing was parsed; otherwise it returns the internal list itself, so
		// changes made by the caller affect this object.
		if ( response == null ) 
			return null;
		else 
			return response;
	}
	
	public void addRequest( RequestData data )
	{
		if ( request == null ) 
		{
			request = new ArrayList<RequestData>();
		}
		
		request.add(data);
	}
	
	public void clearList() {
		if ( request != null ) 
		{
			request.clear();
			request = null;
		}
		
		if ( response != null ) 
		{
			response.clear();
			response = null;
		}
	}
	
	private String lastErrorMsg;
	/**
	 * Returns the message and clears it, so a second call gives null.
	 */
	public String getLastErrorMsg(){
		if(lastErrorMsg != null ){
			String strTmp = lastErrorMsg;
			lastErrorMsg = null;
			
			return strTmp;
		}
		return lastErrorMsg;
	}
	
	
	public byte[] generateQueryData()
	{
		try
		{
			JSONObject jRootObj = new JSONObject();
			jRootObj.put("source", source);
			jRootObj.put("operation", operation);
			jRootObj.put("timestamp", timeStamp);
			jRootObj.put("queryType", queryType);
			
			JSONArray   jSubList = new JSONArray();
			// addRequest must have been called at least once. Otherwise request is null, and only
			// JSONException is caught here.
			for(int i=0; i<request.size(); i++)
			{
				JSONObject jSub = new JSONObject();
				// querySeq is the request's position as text: "0", "1" and so on.
				jSub.put("querySeq", String.valueOf(i));
				jSub.put("resultLimit", request.get(i).getResultLimit());
				jSub.put("queryType", request.get(i).getQueryType());
				jSub.put("dna", request.get(i).getDnaHash());
				
				jSubList.put(jSub);
			}
			jRootObj.put("dnaQuerys", jSubList);
						
			return jRootObj.toString().getBytes();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			
			return null;
		}
	}
	
	public void parseQueryData(byte[] byteData ) throws Exception
	{
		try
		{
			BufferedReader reader = new BufferedReader(new StringReader(new String(byteData)));
			CustomReader  myReader = new CustomReader(reader);
			
			// Only the line that myReader.readLine returns is parsed, after trimming; a null line
			// leaves all fields as they were.
			String strData = myReader.readLine();
			if( strData != null )
			{
				// Cleared first, so a message left over from an earlier parse does not raise an
				// exception here.
				lastErrorMsg = null;
				parseJSONMessage(strData.trim());
				if(lastErrorMsg != null ){
					throw new Exception(lastErrorMsg);
				}			
			}
		}
		catch (Exception e) 
		{
			// Every failure, including the one raised from lastErrorMsg, is rethrown with a
			// "parsing error" prefix. lastErrorMsg stays set for getLastErrorMsg.
			throw new Exception("parsing error " + e.getMessage());
		}		
	}
	

	private void parseJSONMessage( String messageData )
	{
		if ( messageData != null )
		{
			try
			{
				JSONObject jRoot = new JSONObject(messageData);				
				// A missing or null SOURCE rejects the whole message before any field is changed.
				if(jRoot.isNull("SOURCE"))
				{
					throw new JSONException("Invalid JSON Message type");					
				}
				
				// Each header field is read in its own try, so a missing one is only logged and
				// keeps its previous value.
				try{
					source =  jRoot.getString("SOURCE").toString();
				}catch(JSONException e){
					Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
				}	
				
				try{
					operation =  jRoot.getString("OPERATION").toString();
				}catch(JSONException e){
					Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
				}	
							
				try{
					timeStamp =  jRoot.getString("TIMESTAMP").toString();
				}catch(JSONException e){
					Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
				}	

				try{
					status =  jRoot.getString("STATUS").toString();
				}catch(JSONException e){
					Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
				}	

				try{
					message =  jRoot.getString("MESSAGE").toString();
				}catch(JSONException e){
					Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
				}	

				// A missing RESPONSE array ends parsing with lastErrorMsg set, but the header
				// fields already read stay changed.
				JSONArray jSubList = jRoot.getJSONArray("RESPONSE");
				for(int idx=0; idx<jSubList.length(); idx++)
				{				
					JSONObject jSubObj = jSubList.getJSONObject(idx);
					if ( response == null )  
						response = new ArrayList<ResponseData>();
					
					ResponseData data = new ResponseData();

					try{
						data.setSequense( jSubObj.getString("QUERYSEQ").toString() );
						
						JSONArray jSubList2 = jSubObj.getJSONArray("SONGIDS");
						for(int idx2=0; idx2<jSubList2.length(); idx2++)
						{
							String val = jSubList2.getString(idx2);
							data.addSongId(val);
						}
					}catch(JSONException e){
						Log.e(TAG, "JSON Exception =[" + e.getMessage() + "]");
					}							
					
					// Added even when reading QUERYSEQ or SONGIDS fails, holding whatever was read
					// before the failure.
					response.add(data);
				}
						
			}
			catch (JSONException e)
			{
				lastErrorMsg = e.getMessage();
				Log.e(TAG, "JSON parse Error data=[" + messageData + "]");
			}
		}
	}
	
}
