/*
 * Builds the JSON recognition query that goes out and parses the JSON reply into this manager's
 * fields: a TVUTData with program info and popup menus, and a TVUTMappingData for one timed
 * mapping entry. Callers set the user agent, method, timestamp and DNA bytes, then call
 * generateQueryData to get the request bytes. parseQueryData takes the reply bytes, passes their
 * first line to parseJSONMessage and turns a recorded error into an exception. Both directions
 * share method and timeStamp, so a parse overwrites what the next query sends unless the setters
 * are called again. Missing reply keys are logged and skipped one at a time instead of failing the
 * whole message.
 */
package kr.co.branetor.tvut.util;

import android.content.Context;
import android.util.Base64;

import com.talsara.util.CustomReader;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTMappingData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVUTMessageManager {
	private final static String TAG = "TVUTMessageManager";
	
	/**
	 * Created once a reply passes the status check, then reused across parses. Keys absent from a
	 * later reply therefore keep the values from an earlier one.
	 */
	private TVUTData tvutData;
	/**
	 * Replaced by a new object for every mapping item that has a type, so only the last such item
	 * survives a parse.
	 */
	private TVUTMappingData tvutMapping;
	private String server;
	private String method;
	private String timeStamp;
	private String userAgent;
	private String status;
	private String message;
	private String sessionId;
	
	/**
	 * Set only when the reply text is not valid JSON or lacks a non-null status. getLastErrorMsg
	 * reads and clears it; a later successful parse does not clear it.
	 */
	private String lastErrorMsg;
	/**
	 * Raw DNA bytes, sent Base64 encoded by generateQueryData, so they must be set before that
	 * call.
	 */
	private byte[] dnaQuery;

	public String getMethod(){
		return method;
	}
	
	public void setMethod(String method){
		this.method = method;
	}
	
	public String getTimeStamp(){
		return timeStamp;
	}
	
	public void setTimeStamp(String timeStamp){
		this.timeStamp = timeStamp;
	}
	
	public void setUserAgent(String userAgent){
		this.userAgent = userAgent;
	}
	
	public void setDnaQuery(byte[] dna){
		this.dnaQuery = dna;
	}
	
	public String getStatus(){
		return status;
	}
	
	public String getServer(){
		return server;
	}
	
	public String getMessage(){
		return message;
	}
	
	public String getSessionId(){
		return sessionId;
	}
	
	public TVUTData getTVUTData(){
		return tvutData;
	}
	
	public TVUTMappingData getTVUTMappingData(){
		return tvutMapping;
	}
	
	/**
	 * Hands out the pending error once and clears it, so a second call returns null until another
	 * parse fails.
	 */
	public String getLastErrorMsg(){
		if(lastErrorMsg != null){
			String error = lastErrorMsg;
			lastErrorMsg = null;
			return error;
		}else{
			return lastErrorMsg;
		}
	}
	
	/**
	 * Puts five keys into one JSON object. Base64 NO_WRAP keeps the encoded DNA free of line
	 * breaks, so the query stays on one line. The session id comes from TVUTState through the
	 * context, not from the sessionId field parsed from replies. Returns null if building the JSON
	 * throws.
	 */
	public byte[] generateQueryData(Context context)
	{
		try {
			JSONObject json = new JSONObject();
			json.put("user-agent", userAgent);
			json.put("method", method);
			json.put("timestamp", timeStamp);
			json.put("dnaQuery", Base64.encodeToString(dnaQuery,Base64.NO_WRAP));
			json.put("tvutSessionId",TVUTState.getSessionId(context));
			
			Log.e(TAG,"[TVUTMessageManager] Generate recog query data=["+json.toString()+"]");
			
			// getBytes uses the platform default charset, and parseQueryData decodes replies with
			// new String(data), which also uses the default.
			return json.toString().getBytes();
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Only the first line of the reply is parsed, after trimming. If readLine returns null, no
	 * field changes and nothing is thrown. Every failure, including a JSON error recorded by
	 * parseJSONMessage, comes out as a single Exception whose message starts with "parsing error
	 * ".
	 */
	public void parseQueryData(byte[] data) throws Exception
	{	
		String result;
		Exception exception = null;
		
		try {

			BufferedReader br = new BufferedReader(new StringReader(new String(data)));
			CustomReader reader = new CustomReader(br);

			result = reader.readLine();

			if (result != null) {
				result = result.trim();
				parseJSONMessage(result);
				
				// parseJSONMessage reports failure through lastErrorMsg instead of throwing, so
				// the field is checked here. It is not cleared here, so a message left from an
				// earlier failure also triggers this throw until getLastErrorMsg is called.
				if (lastErrorMsg != null) {
					throw new Exception(lastErrorMsg);
				}
			}
		}
		catch (Exception e) {
			// The throw above also lands here. A JSON error therefore reaches the caller as
			// "parsing error " followed by its message, without the original exception attached as
			// the cause.
			exception = new Exception("parsing error " + e.getMessage());
		}
		
		if (exception != null) {
			throw exception;
		}
	}
	
	/**
	 * Copies one JSON text into the fields. Only invalid JSON or a missing or null status reaches
	 * the outer catch and records lastErrorMsg. Every other key has its own catch, which logs the
	 * problem and leaves the old value in place.
	 */
	private void parseJSONMessage(String data){
		if(data == null)
			return ;
		
		try {
			
			JSONObject json = new JSONObject(data);
			Log.e(TAG,"TEST Json.toString()"+json.toString());
			
			// Checked before tvutData is created, so a reply without a status changes no field at
			// all.
			if(json.isNull("status"))
				throw new JSONException("Invalid JSON Message type");
			
			if(tvutData == null) tvutData = new TVUTData();
			
			try{
				server = json.getString("server").toString();
			}catch (JSONException e){
				Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
			}
			
			try{
				method = json.getString("method").toString();
			}catch (JSONException e){
				Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
			}
			
			try{
				timeStamp = json.getString("timestamp").toString();
				
				// The pattern has no zone, so the text is read in the default time zone.
				// DateFormat.parse(String) need not consume the whole text, so characters after
				// the seconds do not make it fail. If parsing fails, timeStamp holds the new text
				// but programRecogDate keeps its old value.
				SimpleDateFormat format =  new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
				Date date = null;
				try {
					date = format.parse(timeStamp);
					tvutData.programRecogDate = date.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}catch (JSONException e){
				Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
			}
			
			try{
				status = json.getString("status").toString();
			}catch (JSONException e){
				Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
			}
			
			try{
				message = json.getString("message").toString();
			}catch (JSONException e){
				Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
			}
			
			try{
				sessionId = json.getString("sessionId").toString();
				// Also copied into tvutData, so users of the data object see this reply's session.
				tvutData.sessionId = sessionId;
			}catch (JSONException e){
				Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
			}
			
			try{
				// A missing programInfo is logged by the catch at the end of this block. Its keys
				// are read only when channel is present and non-null; otherwise every program
				// field keeps its earlier value.
				JSONObject jSubObject = json.getJSONObject("programInfo");
				
				if(jSubObject.isNull("channel") == false)	{
					Log.e(TAG,"jSubObject=["+jSubObject.toString()+"]");
					
					try{
						// Genre is the only program key with a default: a missing genre becomes
						// "other".
						tvutData.programGenre = jSubObject.getString("genre").toString();
					}catch (JSONException e){
						tvutData.programGenre = "other";
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}
					
					try{
						tvutData.programHashTag = jSubObject.getString("hashTag").toString();
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}
					
					try{
						tvutData.programRecogForm = jSubObject.getString("recogFrom").toString();
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}
					
					try{
						tvutData.programDuration = jSubObject.getInt("duration");
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}	
					
					try{
						tvutData.programRecogSpot = jSubObject.getInt("recogSpot");
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}	
					
					
					try{
						tvutData.programTitle = jSubObject.getString("title").toString();
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}
					try{
						tvutData.programId = jSubObject.getString("programId").toString();
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}
					try{
						tvutData.programChannel = jSubObject.getString("channel").toString();
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}
					try{
						tvutData.programHomePage = jSubObject.getString("homepage").toString();
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}
					try{
					tvutData.programMainImage = jSubObject.getString("mainImage").toString();
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}
					try{
						tvutData.programPopupPage= jSubObject.getString("popupUrl").toString();
					}catch (JSONException e){
						Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
					}
				}
			}catch (JSONException e){
				Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
			}
						
			try{
				// The raw array text is stored before any item is parsed, so it also includes
				// items skipped below. A JSONException that no per-field catch handles, such as an
				// element that is not an object or an ordered item without a type, jumps to the
				// outer catch and ends the loop. Items added before that point stay.
				JSONArray array = json.getJSONArray("popupMenu");
				tvutData.popupJsonString = array.toString();
				
				if(array != null)	{
					JSONObject item;
					
					/* 순서대로 팝업내용을 prase */
					for(int i=0 ; i<array.length() ; i++) {
						/* JSON의 value를 추출해서 Json Object에 대입한다. */
						item = array.getJSONObject(i);
						
						// Items without order are skipped. Items with order must carry a type, and
						// a type other than url, sns or lbs is ignored.
						if(item.isNull("order") == false) {
							String type = item.getString("type");
							
							if(type != null ) {
								if(type.equals("url")) 	{
									
									TVUTData.TVUTUrl urlData = new TVUTData.TVUTUrl();
									
									try{
										urlData.priority = item.getInt("order");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}
									try{
										urlData.popupname = item.getString("name");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}
									try{
										urlData.id = item.getInt("id");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}
									try{
										urlData.url = item.getString("url");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}
									tvutData.addUrlData(urlData);
								}else if (type.equals("sns")) {
									TVUTData.TVUTSNS snsData = new TVUTData.TVUTSNS();
									
									try{
										snsData.priority = item.getInt("order");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}
									try{
										snsData.popupname = item.getString("name");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}
									try{
										snsData.id = item.getInt("id");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}	
									try{
										// The icon name is appended to a fixed upload base path
										// for sns images, so a name like a.png becomes that path
										// followed by a.png.
										String iconPath = item.getString("imageName");
										if(iconPath != null)
											snsData.imageName = "https://media.example/upload/sns/" + iconPath;
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}	
									
									tvutData.addSNSData(snsData);
								}else if(type.equals("lbs")){
									TVUTData.TVUTLBS lbsData = new TVUTData.TVUTLBS();
									
									try{
										lbsData.priority = item.getInt("order");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}	
									try{
										lbsData.popupname = item.getString("name");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}	
									try{
										lbsData.id = item.getInt("id");
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}	
									

									try{
										// If category is missing, addLBSData is skipped and the
										// whole lbs item is dropped.
										JSONArray categArr = item.getJSONArray("category");
									
										if(categArr != null) lbsData.jsonString = categArr.toString();
										
										// lbsItems is reassigned for each category, so after the
										// loop it holds the last category that parsed, while
										// jsonString keeps every category as raw text. A category
										// without a name or locations is skipped by its catch.
										for(int j = 0; j < categArr.length() ; j++){
											try{
												JSONObject category = categArr.getJSONObject(j);
									
												TVUTData.TVUTLBS.TVUTLBSSub sub = new TVUTData.TVUTLBS.TVUTLBSSub();
												sub.title = category.getString("name");
												
												JSONArray locArr = category.getJSONArray("locations");
												
												for(int k = 0 ; k < locArr.length() ; k++){
													try{
														JSONObject location = locArr.getJSONObject(k);
														TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem subItem = new TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem();
														
														try{
															subItem.locationName = location.getString("name");
														}catch (JSONException e){
															Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
														}
														try{
															subItem.telephonNum = location.getString("phone");
														}catch (JSONException e){
															Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
														}
														try{
															subItem.address = location.getString("address");
														}catch (JSONException e){
															Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
														}
														try{
															subItem.info = location.getString("text");
														}catch (JSONException e){
															Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
														}
														try{
															String iconPath = location.getString("image");
															if(iconPath != null)
																subItem.imageUrl = "https://media.example/upload/lbs/" + iconPath;
														}catch (JSONException e){
															Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
														}
														try{
															// Coordinates arrive as text. For example, "127.05"
															// gives 127.05f, while a missing or non-numeric
															// value leaves the field unchanged.
															subItem.longitude = Float.parseFloat(location.getString("longitude"));
														}catch (JSONException | NumberFormatException e){
															Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
														}
														try{
															subItem.latitude = Float.parseFloat(location.getString("latitude"));
														}catch (JSONException | NumberFormatException e){
															Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
														}
														
														/* 받은 값들이 관리되도록 추가 */
														sub.itemArray.add(subItem);
													}catch (JSONException e){
														Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
													}
												}
												lbsData.lbsItems = sub;
											}catch (JSONException e){
												Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
											}
										}
										tvutData.addLBSData(lbsData);
									}catch (JSONException e){
										Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
									}
								}
							}
						}
					}
				}
			}catch (JSONException e){
				Log.e(TAG,"JSON parse Error data=["+e.getMessage()+"]");
			}	
			
			
			
			try{
				// Each item with a type builds a new tvutMapping. An item with an unknown type
				// still replaces it, and that object then holds only the start and end times. If
				// the mapping key is missing, tvutMapping stays as the earlier reply left it.
				JSONArray array = json.getJSONArray("mapping");
				JSONObject item;
				
				/* 순서대로 팝업내용을 prase */
				for(int i=0 ; i<array.length() ; i++) {
					/* JSON의 value를 추출해서 Json Object에 대입한다. */
					item = array.getJSONObject(i);
					
					if(item.isNull("type") == false) {	
						String type = null;
						tvutMapping = new TVUTMappingData();
						try {
							type = item.getString("type").toString();
						}catch (JSONException e){
							Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
						}
						try{
							// startTime and endTime are read as ints; a missing or non-numeric
							// value leaves that time unset on the new object.
							tvutMapping.setStartTime(item.getInt("startTime"));
						}catch (JSONException e){
							Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
						}
						try{
							tvutMapping.setEndTime(item.getInt("endTime"));
						}catch (JSONException e){
							Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
						}
							
						if(type != null ) {
							if(type.equals("url"))	{									
								TVUTData.TVUTUrl tvutMappingURL = new TVUTData.TVUTUrl();							
								try{
									tvutMappingURL.popupname = item.getString("name");
								}catch (JSONException e){
									Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
								}
								try{
									tvutMappingURL.url = item.getString("url");
								}catch (JSONException e){
									Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
								}
								try{
									// Mapping ids go through getString and then parseInt, so both
									// 12 and "12" give 12. A value like "12.5" throws
									// NumberFormatException and leaves id unset. The popup menu
									// reads ids with getInt instead.
									tvutMappingURL.id = Integer.parseInt(item.getString("id"));
								}catch (JSONException | NumberFormatException e){
									Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
								}
								tvutMapping.setTvutURL(tvutMappingURL);
							}else if (type.equals("sns")) {
								TVUTData.TVUTSNS tvutMappingSNS = new TVUTData.TVUTSNS();
								try{
									tvutMappingSNS.popupname = item.getString("name");
								}catch (JSONException e){
									Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
								}
								try{
									String iconPath = item.getString("imageName");
									if(iconPath != null)
										tvutMappingSNS.imageName = "https://media.example/upload/sns/" + iconPath;
								}catch (JSONException e){
									Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
								}
								try{
									tvutMappingSNS.id = Integer.parseInt(item.getString("id"));
								}catch (JSONException | NumberFormatException e){
									Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
								}
								tvutMapping.setTvutSNS(tvutMappingSNS);
							}else if (type.equals("lbs")) {
								TVUTData.TVUTLBS tvutMappingLBS = new TVUTData.TVUTLBS();
								try{
									tvutMappingLBS.popupname = item.getString("name");
								}catch (JSONException e){
									Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
								}
								try{
									tvutMappingLBS.id = Integer.parseInt(item.getString("id"));
								}catch (JSONException | NumberFormatException e){
									Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
								}										
								try{
									JSONArray categArr = item.getJSONArray("category");
									if(categArr != null) tvutMappingLBS.jsonString = categArr.toString();
									for(int j = 0; j < categArr.length() ; j++){
										try{
											JSONObject category = categArr.getJSONObject(j);
								
											TVUTData.TVUTLBS.TVUTLBSSub sub = new TVUTData.TVUTLBS.TVUTLBSSub();
											try{
												// Unlike the popup menu, a category with no name is
												// still parsed here rather than skipped.
												sub.title = category.getString("name");
											}catch (JSONException e){
												Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
											}
											JSONArray locArr = category.getJSONArray("locations");
											for(int k = 0 ; k < locArr.length() ; k++){
												try{
													JSONObject location = locArr.getJSONObject(k);
													TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem subItem = new TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem();
													try{
														subItem.locationName = location.getString("name");
													}catch (JSONException e){
														Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
													}
													try{
														subItem.telephonNum = location.getString("phone");
													}catch (JSONException e){
														Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
													}
													try{
														subItem.address = location.getString("address");
													}catch (JSONException e){
														Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
													}
													try{
														subItem.info = location.getString("text");
													}catch (JSONException e){
														Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
													}
													try{
														String iconPath = location.getString("image");
														if(iconPath != null)
															subItem.imageUrl = "https://media.example/upload/lbs/" + iconPath;
													}catch (JSONException e){
														Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
													}
													try{
														subItem.longitude = Float.parseFloat(location.getString("longitude"));
													}catch (JSONException | NumberFormatException e){
														Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
													}
													try{
														subItem.latitude = Float.parseFloat(location.getString("latitude"));
													}catch (JSONException | NumberFormatException e){
														Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
													}
													
													/* 받은 값들이 관리되도록 추가 */
													sub.itemArray.add(subItem);
												}catch (JSONException e){
													Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
												}
											}
											tvutMappingLBS.lbsItems = sub;
											// Set inside the category loop, so an empty or fully
											// failing category array never attaches the lbs object
											// to the mapping.
											tvutMapping.setTvutLBS(tvutMappingLBS);
										}catch (JSONException e){
											Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
										}
									}
								}catch (JSONException e){
									Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
								}
							}
						}
					}
				}
			}catch (JSONException e){
				Log.e(TAG,"JSON Exception =["+e.getMessage()+"]");
			}	
		
		}catch (JSONException e){
			// Recorded for parseQueryData to throw, and the full input text is logged to show what
			// failed.
			lastErrorMsg = e.getMessage();
			Log.e(TAG,"JSON parse Error data=["+data+"]");
		}
		
		return ;
	}
}
