package com.cysanix.Tmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instances keep no state between calls apart from baseUrl. Every method builds its own URL,
 * connection, parser and result objects, so blocking calls and the threads started by the
 * asynchronous overloads share no per-request data.
 */
public class TMapData {

	/**
	 * Prefix for every endpoint. It ends in a slash, so the relative paths appended later, such as
	 * "pois?..." or "routes?...", start without one.
	 */
	private String baseUrl = "https://apis.skplanetx.com/tmap/";
	
	/**
	 * TMap서비스가 사용가능한 이동경로
	 */
	public enum TMapPathType{
		/**
		 * Selects the route endpoint in findPathDataWithType and findPathDataAllType: CAR_PATH
		 * maps to "routes", PEDESTRIAN_PATH to "routes/pedestrian" and BICYCLE_PATH to
		 * "routes/bicycle".
		 */
		CAR_PATH, PEDESTRIAN_PATH, BICYCLE_PATH
	}

	
	/**
	 * convertGpsToAddress 비동기식 Return Callback <br>
	 * <br>
	 * onConvertToGPSToAddress : convertGpsToAddress 의 비동기식 Return Callback <br>
	 */
	public interface ConvertGPSToAddressListenerCallback{
		/**
		 * Called once from the worker thread of the asynchronous convertGpsToAddress, never on the
		 * thread that made the request. The argument is null when the reply held no addressInfo
		 * text, when no connection could be opened, or when an exception was thrown.
		 */
		public void onConvertToGPSToAddress(String strAddress);
	}
	

	/**
	 * findAllPOI 비동기식 Return Callback <br>
	 * <br>
	 * onFindAllPOI : findAllPOI 의 비동기식Return Callback <br>
	 */
	public interface FindAllPOIListenerCallback{
		/**
		 * Both asynchronous findAllPOI overloads call this on their worker thread. They pass a
		 * list, which is empty when the reply had no poi elements, or null after any exception,
		 * including the one raised when no connection could be opened.
		 */
		public void onFindAllPOI(ArrayList<TMapPOIItem> poiItem);
	}

	/**
	 * findAroundNamePOI 비동기식 Return Callback <br>
	 * <br>
	 * onFindAroundNamePOI : findAroundNamePOI 의 비동기식 Return Callback <br>
	 */
	public interface FindAroundNamePOIListenerCallback{
		/**
		 * Both asynchronous findAroundNamePOI overloads call this on their worker thread. They
		 * pass null when there is no connection, when the reply has no poi elements, or after an
		 * exception; otherwise the list holds at least one item.
		 */
		public void onFindAroundNamePOI(ArrayList<TMapPOIItem> poiItem);
	}

	/**
	 * findAddressPOI 비동기식 Return Callback <br>
	 * <br>
	 * onFindAddressPOI : findAddressPOI 의 비동기식 Return Callback <br>
	 */
	public interface FindAddressPOIListenerCallback {
		/**
		 * Both asynchronous findAddressPOI overloads call this on their worker thread. They pass
		 * null when no connection was opened or an exception was thrown, and an empty list when
		 * the reply contained no poi elements.
		 */
		public void onFindAddressPOI(ArrayList<TMapPOIItem> poiItem);
	}

	/**
	 * findTitlePOI 비동기식 Return Callback <br>
	 * <br>
	 * onFindTitlePOI : findTitlePOI 의 비동기식 Return Callback <br>
	 */
	public interface FindTitlePOIListenerCallback{
		/**
		 * Both asynchronous findTitlePOI overloads call this on their worker thread. A failure
		 * yields null, and a reply without poi elements yields an empty list.
		 */
		public void onFindTitlePOI(ArrayList<TMapPOIItem> poiItem);
	}

	/**
	 * findPathData 비동기식 Return Callback <br>
	 * <br>
	 * onFindPathData : TMapPolyLine 의 비동기식 Return Callback <br>
	 */
	public interface FindPathDataListenerCallback{
		/**
		 * Shared by the asynchronous findPathData and findPathDataWithType. The polyline may hold
		 * no points when the reply had no parsable coordinates; it is null only after an
		 * exception.
		 */
		public void onFindPathData(TMapPolyLine polyline);
	}

	/**
	 * getBizCategory 비동기식 Return Callback <br>
	 * <br>
	 * onGetBizCategory : 비동기식 Return Callback <br>
	 */
	public interface BizCategoryListenerCallback{
		/**
		 * Receives the category list from the asynchronous getBizCategory on its worker thread.
		 * The list is empty when no bizCategory elements came back, and null after any exception.
		 */
		public void onGetBizCategory(ArrayList<BizCategory> bizCategoryList);
	}
	
	/**
	 * findPathDataAll 비동기식 Return Callback <br>
	 * <br>
	 * onFindPathDataAll : 이동경로 API 비동기 호출결과 Return Callback <br>
	 */
	public interface FindPathDataAllListenerCallback{
		/**
		 * Shared by the asynchronous findPathDataAll and findPathDataAllType. They hand over the
		 * whole parsed reply without reading it, or null after any exception.
		 */
		public void onFindPathDataAll(Document doc);
	}
	
	/**
	 * 입력된 좌표에 해당하는 주소를 반환하는 함수 <br>
	 * <br>
	 * @param lat : 좌표의 위도 정보
	 * @param lon : 좌표의 경도 정보
	 * @return 좌표에 해당하는 주소 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public String convertGpsToAddress(double lat, double lon) throws MalformedURLException, IOException, ParserConfigurationException, FactoryConfigurationError,SAXException {
		
		// Stays null unless the reply contains an addressInfo element whose fullAddress child has
		// text. A null result is therefore a normal outcome, not only an error signal.
		String address = null;
		
		// Double.toString gives plain or scientific form: 37.5665 stays "37.5665" and 0.0001
		// becomes "1.0E-4". URLEncoder leaves digits, '.', '-' and 'E' unchanged, so encoding does
		// not alter these values.
		String encodedLat = URLEncoder.encode(Double.toString(lat),"UTF-8");
		String encodedLon = URLEncoder.encode(Double.toString(lon),"UTF-8");
		StringBuilder sbFinalUrl = new StringBuilder();
		sbFinalUrl.append(baseUrl);

		// The coordinate system, address type and version are fixed, and only lat and lon vary per
		// call. The key travels here in the query and, through getHttps, in an appKey header as
		// well.
		String requestData = "geo/reversegeocoding?coordType=WGS84GEO&addressType=A02&version=1" + "&appKey="+TMapView.ApiKey;
		sbFinalUrl.append(requestData);		
		sbFinalUrl.append("&lat=" + encodedLat);
		sbFinalUrl.append("&lon=" + encodedLon);
		// Both timeouts are 5000 ms. getHttps returns null only when the URL is malformed or
		// opening the connection fails; then parsing is skipped and null is returned without an
		// exception.
		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		if(conn!=null)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			// getInputStream is where the request is actually sent. Connection failures, timeouts
			// and HTTP error statuses surface here as IOException and propagate to the caller.
			InputStream inputStream = conn.getInputStream();
			// No charset is given, so the reader decodes bytes with the platform default charset
			// before the XML parser sees them.
			InputStreamReader in = new InputStreamReader(inputStream);
			Document doc = dBuilder.parse(new InputSource(in));

			// Matches addressInfo elements anywhere in the document, not only direct children of
			// the root.
			NodeList nodeL = doc.getElementsByTagName("addressInfo");
			
			// Each pass overwrites address, so with two addressInfo elements the second one's
			// fullAddress is returned. An addressInfo whose fullAddress is missing or empty sets
			// address back to null.
			for(int i=0; i<nodeL.getLength(); i++){
				Element ert = (Element)nodeL.item(i);
				address = getContentFromNode(ert, "fullAddress");
			}
			
			// The byte stream is closed before the reader that wraps it; both go through
			// MapUtils.closeStream once the DOM is fully built.
			if(inputStream!=null)
				MapUtils.closeStream(inputStream);
			
			MapUtils.closeStream(in);

		}
		
		// Null here means either no connection or no usable fullAddress. Errors from the request
		// or the parser are thrown instead.
		return address;
	}
	
	
	/**
	 * 입력된 위도,경도 정보를 이용하여 해당 좌표의 주소 정보를 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param lat : 좌표의 위도 정보
	 * @param lon : 좌표의 경도 정보
	 * @param addressListener : convertGpsToAddress 함수에 대한 Return Callback <br>
	 */
	
	public void convertGpsToAddress(final double lat, final double lon, final ConvertGPSToAddressListenerCallback addressListener) {
	    // Each call starts its own thread and returns at once. Nothing is queued or cancelled, so
	    // overlapping calls run in parallel and their callbacks may arrive in any order.
	    Thread thread = new Thread() {
	        @Override
	        public void run() {
	        	try
	        	{
		    		// Same steps as the blocking overload, repeated inline so every failure is
		    		// caught below and reported through the listener.
		    		String address = null;
		    		
		    		String encodedLat = URLEncoder.encode(Double.toString(lat),"UTF-8");
		    		String encodedLon = URLEncoder.encode(Double.toString(lon),"UTF-8");
		    		StringBuilder sbFinalUrl = new StringBuilder();
		    		sbFinalUrl.append(baseUrl);
		    		
		    		// The query pieces come in the same order as in the blocking version, so the
		    		// same coordinates produce an identical URL.
		    		sbFinalUrl.append("geo/reversegeocoding?coordType=WGS84GEO&addressType=A02&version=1");
		    		sbFinalUrl.append("&appKey="+TMapView.ApiKey);
		    		sbFinalUrl.append("&lat=" + encodedLat);
		    		sbFinalUrl.append("&lon=" + encodedLon);
		    		// A null connection skips the parse, and address stays null for the callback.
		    		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		    		if(conn!=null)
		    		{
			    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    		
			    		DocumentBuilder dBuilder = factory.newDocumentBuilder();
			    		InputStream inputStream = conn.getInputStream();
			    		InputStreamReader in = new InputStreamReader(inputStream);
			    		Document doc = dBuilder.parse(new InputSource(in));
			    		
			    		NodeList nodeL = doc.getElementsByTagName("addressInfo");
			    		
			    		// The last addressInfo wins, as in the blocking overload.
			    		for(int i=0; i<nodeL.getLength(); i++){
			    			Element ert = (Element)nodeL.item(i);
			    			address = getContentFromNode(ert, "fullAddress");
			    		}
			    		
			    		if(inputStream!=null)
			    			MapUtils.closeStream(inputStream);
			    		
			    		MapUtils.closeStream(in);
		    		}

					// Runs on this worker thread, so any work that must happen on another thread
					// has to be handed off by the listener itself.
					addressListener.onConvertToGPSToAddress(address);
	        	}
	        	catch(Exception e)
	        	{
	        		// Any Exception from encoding, connecting, reading or parsing ends here.
	        		// Errors such as FactoryConfigurationError are not Exceptions, so they end the
	        		// thread without a callback.
	        		addressListener.onConvertToGPSToAddress(null);
	        	}
	        }
	    };
	    // start() runs the request on the new thread; the caller gets nothing back from this
	    // method.
	    thread.start();

	    return ;
	}

	
	/**
	 * 검색어로 검색된 POI 정보 목록 반환하는 함수 <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @return 검색어로 검색된 poi 정보 목록 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public ArrayList<TMapPOIItem> findAllPOI(String searchName) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
		// The list is replaced by null both when the reply has no poi elements and when no
		// connection could be opened, so this overload never returns an empty list.
		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();

		// URLEncoder turns spaces into '+' and non-ASCII characters into UTF-8 percent escapes;
		// "coffee shop" is sent as "coffee+shop".
		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		StringBuilder sbFinalUrl = new StringBuilder();
		sbFinalUrl.append(baseUrl);

		// Fixed query: keyword search over all types, version 1, results in WGS84GEO coordinates.
		// The keyword is appended after the key.
		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;

		sbFinalUrl.append(requestData);
		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
		// Uses 5000 ms connect and read timeouts. A null connection goes to the outer else branch,
		// and null is returned without any request.
		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		if(conn!=null)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			// Sends the request. IO and HTTP errors propagate from here as IOException.
			InputStream inputStream = conn.getInputStream();
			InputStreamReader in = new InputStreamReader(inputStream);
			Document doc = dBuilder.parse(new InputSource(in));

			// Every poi element in the document becomes one TMapPOIItem, in document order.
			NodeList nodeL = doc.getElementsByTagName("poi");


			// With zero matches the method returns null instead of an empty list.
			if(nodeL.getLength()>=1)
			{
			for(int i=0; i<nodeL.getLength(); i++){
				
				TMapPOIItem poiItem = new TMapPOIItem();


				// getContentFromNode looks only inside this poi element and returns the text of
				// the first matching descendant. It returns null when the field is absent or
				// empty, so for <telNo/> the item's telNo is null.
				Element ert = (Element)nodeL.item(i);
				poiItem.id = getContentFromNode(ert, "id");
				poiItem.name = getContentFromNode(ert, "name");
				poiItem.telNo = getContentFromNode(ert, "telNo");
				// Coordinates and distance stay the raw strings from the reply; nothing here
				// parses or range-checks them.
				poiItem.frontLat = getContentFromNode(ert, "frontLat");
				poiItem.frontLon = getContentFromNode(ert, "frontLon");
				poiItem.noorLat = getContentFromNode(ert, "noorLat");
				poiItem.noorLon = getContentFromNode(ert, "noorLon");
				poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
				poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
				poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
				poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
				poiItem.firstNo = getContentFromNode(ert, "firstNo");
				poiItem.secondNo = getContentFromNode(ert, "secondNo");
				poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
				poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
				poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
				poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
				poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
				poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
				poiItem.desc = getContentFromNode(ert, "desc");
				poiItem.distance = getContentFromNode(ert, "distance");
				
				// Items are added in the order the poi elements appear.
				poiItemList.add(poiItem);
				
			}
		}
		else
		{
			// Reached when the reply parsed correctly but contained no poi element.
			poiItemList = null;
		}

			// Closing comes after all fields are copied, because the DOM already holds the whole
			// reply in memory.
			if(inputStream!=null)
				MapUtils.closeStream(inputStream);
			
			MapUtils.closeStream(in);

		}
		else
		{
			// No connection: null is returned before any parsing.
			poiItemList = null;
		}

		return poiItemList;
	}
	
	
	/**
	 * 검색어로 검색된 POI 정보 목록 반환하는 함수 <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @param nSearchCount : 검색 결과 개수  최소 1 ~ 최대 200 [0 이하이면 20, 200 초과이면 200]<br> 
	 * @return 검색어로 검색된 poi 정보 목록 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public ArrayList<TMapPOIItem> findAllPOI(String searchName, int nSearchCount) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
		// Unlike the single-argument overload, this one returns an empty list when nothing
		// matches.
		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();

		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		StringBuilder sbFinalUrl = new StringBuilder();
		sbFinalUrl.append(baseUrl);

		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;

		sbFinalUrl.append(requestData);
		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
		// Count clamping: 0 or -5 sends count=20, 250 sends count=200, and 50 is sent unchanged as
		// count=50.
		if(nSearchCount <= 0)
		{
			sbFinalUrl.append("&count=" + 20);
		}
		else if(nSearchCount > 200)
		{
			sbFinalUrl.append("&count=" + 200);
		}
		else
		{
			sbFinalUrl.append("&count=" + nSearchCount);
		}
		
		// The count parameter is the only difference from the single-argument request.
		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		DocumentBuilder dBuilder = factory.newDocumentBuilder();
		// Sends the request. IO and HTTP errors propagate as IOException.
		InputStream inputStream = conn.getInputStream();
		InputStreamReader in = new InputStreamReader(inputStream);
		Document doc = dBuilder.parse(new InputSource(in));

		NodeList nodeL = doc.getElementsByTagName("poi");
		// With no poi elements the loop body never runs, and the empty list is returned.
		for(int i=0; i<nodeL.getLength(); i++){
			
			TMapPOIItem poiItem = new TMapPOIItem();


			Element ert = (Element)nodeL.item(i);
			poiItem.id = getContentFromNode(ert, "id");
			poiItem.name = getContentFromNode(ert, "name");
			poiItem.telNo = getContentFromNode(ert, "telNo");
			poiItem.frontLat = getContentFromNode(ert, "frontLat");
			poiItem.frontLon = getContentFromNode(ert, "frontLon");
			poiItem.noorLat = getContentFromNode(ert, "noorLat");
			poiItem.noorLon = getContentFromNode(ert, "noorLon");
			poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
			poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
			poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
			poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
			poiItem.firstNo = getContentFromNode(ert, "firstNo");
			poiItem.secondNo = getContentFromNode(ert, "secondNo");
			poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
			poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
			poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
			poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
			poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
			poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
			poiItem.desc = getContentFromNode(ert, "desc");
			poiItem.distance = getContentFromNode(ert, "distance");
			
			poiItemList.add(poiItem);
		}
		
		if(inputStream!=null)
			MapUtils.closeStream(inputStream);
		
		MapUtils.closeStream(in);

		// Returns the list built above, which may be empty.
		return poiItemList;
	}
	

	/**
	 * 검색어로 검색된 POI 정보 목록 반환하는 함수 <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @param listener : findAllPOI 함수에 대한 Return Callback
	 */
	public void findAllPOI(final String searchName, final FindAllPOIListenerCallback listener) {

	    // Starts one worker thread per call. The caller returns immediately, and results arrive
	    // only through listener.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
			    	
	        		// An empty list is passed on when nothing matches; this overload does not turn
	        		// an empty result into null.
	        		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
			    
			    	String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
			    	StringBuilder sbFinalUrl = new StringBuilder();
			    	sbFinalUrl.append(baseUrl);
			    	
			    	String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
			    	
			    	sbFinalUrl.append(requestData);
			    	sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
			    	// The connection is used without a null check. If getHttps returns null,
			    	// conn.getInputStream throws a NullPointerException, and the catch below
			    	// reports it as null.
			    	HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
			    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	
			    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
			    	InputStream inputStream = conn.getInputStream();
			    	InputStreamReader in = new InputStreamReader(inputStream);
			    	Document doc = dBuilder.parse(new InputSource(in));
			    	
			    	NodeList nodeL = doc.getElementsByTagName("poi");
			    	for(int i=0; i<nodeL.getLength(); i++){
			    		
			    		TMapPOIItem poiItem = new TMapPOIItem();
			    		
			    		
			    		Element ert = (Element)nodeL.item(i);
			    		poiItem.id = getContentFromNode(ert, "id");
			    		poiItem.name = getContentFromNode(ert, "name");
			    		poiItem.telNo = getContentFromNode(ert, "telNo");
			    		poiItem.frontLat = getContentFromNode(ert, "frontLat");
			    		poiItem.frontLon = getContentFromNode(ert, "frontLon");
			    		poiItem.noorLat = getContentFromNode(ert, "noorLat");
			    		poiItem.noorLon = getContentFromNode(ert, "noorLon");
			    		poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
			    		poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
			    		poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
			    		poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
			    		poiItem.firstNo = getContentFromNode(ert, "firstNo");
			    		poiItem.secondNo = getContentFromNode(ert, "secondNo");
			    		poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
			    		poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
			    		poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
			    		poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
			    		poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
			    		poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
			    		poiItem.desc = getContentFromNode(ert, "desc");
			    		poiItem.distance = getContentFromNode(ert, "distance");
			    		
			    		poiItemList.add(poiItem);
			    		
			    	}
			    	
			    	if(inputStream!=null)
			    		MapUtils.closeStream(inputStream);
			    	
			    	MapUtils.closeStream(in);
			    	
					// Called on the worker thread with the filled or empty list.
					listener.onFindAllPOI(poiItemList);
	        	}
	        	catch(Exception e)
	        	{
	        		// Any Exception reaches the listener as null. Errors are not caught.
	        		listener.onFindAllPOI(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;		

	}
	
	/**
	 * 검색어로 검색된 POI 정보 목록 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @param nSearchCount : 검색 결과 개수  최소 1 ~ 최대 200 [0 이하이면 20, 200 초과이면 200]<br> 
	 * @param listener : findAllPOI 함수에 대한 Return Callback
	 */
	public void findAllPOI(final String searchName, final int nSearchCount, final FindAllPOIListenerCallback listener) {

	    // Same as the two-argument asynchronous overload, plus the clamped count parameter.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
			    	
	        		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
			    
			    	String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
			    	StringBuilder sbFinalUrl = new StringBuilder();
			    	sbFinalUrl.append(baseUrl);
			    	
			    	String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
			    	
			    	sbFinalUrl.append(requestData);
			    	sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
					// Same clamp as the blocking overloads: non-positive counts become 20 and
					// counts over 200 become 200, so 500 is sent as count=200.
					if(nSearchCount <= 0)
					{
						sbFinalUrl.append("&count=" + 20);
					}
					else if(nSearchCount > 200)
					{
						sbFinalUrl.append("&count=" + 200);
					}
					else
					{
						sbFinalUrl.append("&count=" + nSearchCount);
					}
					
					
			    	HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
			    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	
			    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
			    	InputStream inputStream = conn.getInputStream();
			    	InputStreamReader in = new InputStreamReader(inputStream);
			    	Document doc = dBuilder.parse(new InputSource(in));
			    	
			    	NodeList nodeL = doc.getElementsByTagName("poi");
			    	for(int i=0; i<nodeL.getLength(); i++){
			    		
			    		TMapPOIItem poiItem = new TMapPOIItem();
			    		
			    		
			    		Element ert = (Element)nodeL.item(i);
			    		poiItem.id = getContentFromNode(ert, "id");
			    		poiItem.name = getContentFromNode(ert, "name");
			    		poiItem.telNo = getContentFromNode(ert, "telNo");
			    		poiItem.frontLat = getContentFromNode(ert, "frontLat");
			    		poiItem.frontLon = getContentFromNode(ert, "frontLon");
			    		poiItem.noorLat = getContentFromNode(ert, "noorLat");
			    		poiItem.noorLon = getContentFromNode(ert, "noorLon");
			    		poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
			    		poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
			    		poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
			    		poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
			    		poiItem.firstNo = getContentFromNode(ert, "firstNo");
			    		poiItem.secondNo = getContentFromNode(ert, "secondNo");
			    		poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
			    		poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
			    		poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
			    		poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
			    		poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
			    		poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
			    		poiItem.desc = getContentFromNode(ert, "desc");
			    		poiItem.distance = getContentFromNode(ert, "distance");
			    		
			    		poiItemList.add(poiItem);
			    		
			    	}
			    	
			    	if(inputStream!=null)
			    		MapUtils.closeStream(inputStream);
			    	
			    	MapUtils.closeStream(in);
			    	
					// Called with an empty list when nothing matched.
					listener.onFindAllPOI(poiItemList);
	        	}
	        	catch(Exception e)
	        	{
	        		// Null after any Exception, including the one from a null connection.
	        		listener.onFindAllPOI(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;		

	}

	
	/**
	 * 검색어로 검색된 주소 정보 목록 반환하는 함수 <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @return 검색어로 검색된 주소 정보 목록 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public ArrayList<TMapPOIItem> findAddressPOI(String searchName) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
		// Sends the same searchType=all keyword search as findAllPOI and maps the reply into the
		// same TMapPOIItem fields. Its null rules match the single-argument findAllPOI.
		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();

		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		StringBuilder sbFinalUrl = new StringBuilder();
		sbFinalUrl.append(baseUrl);
		
		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
		
		sbFinalUrl.append(requestData);
		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
		// A null connection returns null without making a request.
		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		if(conn!=null)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			InputStream inputStream = conn.getInputStream();
			InputStreamReader in = new InputStreamReader(inputStream);
			Document doc = dBuilder.parse(new InputSource(in));

			NodeList nodeL = doc.getElementsByTagName("poi");
			// Zero poi elements makes the method return null.
			if(nodeL.getLength()>=1)
			{
			for(int i=0; i<nodeL.getLength(); i++){
				
				TMapPOIItem poiItem = new TMapPOIItem();


				Element ert = (Element)nodeL.item(i);
				poiItem.id = getContentFromNode(ert, "id");
				poiItem.name = getContentFromNode(ert, "name");
				poiItem.telNo = getContentFromNode(ert, "telNo");
				poiItem.frontLat = getContentFromNode(ert, "frontLat");
				poiItem.frontLon = getContentFromNode(ert, "frontLon");
				poiItem.noorLat = getContentFromNode(ert, "noorLat");
				poiItem.noorLon = getContentFromNode(ert, "noorLon");
				poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
				poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
				poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
				poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
				poiItem.firstNo = getContentFromNode(ert, "firstNo");
				poiItem.secondNo = getContentFromNode(ert, "secondNo");
				poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
				poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
				poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
				poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
				poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
				poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
				poiItem.desc = getContentFromNode(ert, "desc");
				poiItem.distance = getContentFromNode(ert, "distance");
				
				poiItemList.add(poiItem);
				
			}
			
		}
		else
		{
			// Reached when the reply parsed but held no poi.
			poiItemList = null;
		}

			if(inputStream!=null)
				MapUtils.closeStream(inputStream);
			
			MapUtils.closeStream(in);

		}
		else
		{
			// Reached when no connection could be created.
			poiItemList = null;
		}

		
		return poiItemList;
	}
	
	
	/**
	 * 검색어로 검색된 주소 정보 목록 반환하는 함수 <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @param nSearchCount : 검색 결과 개수  최소 1 ~ 최대 200 [0 이하이면 20, 200 초과이면 200]<br> 
	 * @return 검색어로 검색된 주소 정보 목록 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public ArrayList<TMapPOIItem> findAddressPOI(String searchName, int nSearchCount) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
		// Builds the same keyword search with a clamped count. An empty reply or a missing
		// connection yields null.
		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();

		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		StringBuilder sbFinalUrl = new StringBuilder();
		sbFinalUrl.append(baseUrl);

		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
		
		sbFinalUrl.append(requestData);
		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
		// Clamp: -1 sends 20, 201 sends 200, and 200 is sent as it is.
		if(nSearchCount <= 0)
		{
			sbFinalUrl.append("&count=" + 20);
		}
		else if(nSearchCount > 200)
		{
			sbFinalUrl.append("&count=" + 200);
		}
		else
		{
			sbFinalUrl.append("&count=" + nSearchCount);
		}
		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		if(conn!=null)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			InputStream inputStream = conn.getInputStream();
			InputStreamReader in = new InputStreamReader(inputStream);
			Document doc = dBuilder.parse(new InputSource(in));

			NodeList nodeL = doc.getElementsByTagName("poi");
			// A reply with no poi returns null here, whereas findAllPOI with a count returns an
			// empty list.
			if(nodeL.getLength()>=1)
			{
			for(int i=0; i<nodeL.getLength(); i++){
				
				TMapPOIItem poiItem = new TMapPOIItem();


				Element ert = (Element)nodeL.item(i);
				poiItem.id = getContentFromNode(ert, "id");
				poiItem.name = getContentFromNode(ert, "name");
				poiItem.telNo = getContentFromNode(ert, "telNo");
				poiItem.frontLat = getContentFromNode(ert, "frontLat");
				poiItem.frontLon = getContentFromNode(ert, "frontLon");
				poiItem.noorLat = getContentFromNode(ert, "noorLat");
				poiItem.noorLon = getContentFromNode(ert, "noorLon");
				poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
				poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
				poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
				poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
				poiItem.firstNo = getContentFromNode(ert, "firstNo");
				poiItem.secondNo = getContentFromNode(ert, "secondNo");
				poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
				poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
				poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
				poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
				poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
				poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
				poiItem.desc = getContentFromNode(ert, "desc");
				poiItem.distance = getContentFromNode(ert, "distance");
				
				poiItemList.add(poiItem);
				
			}
			
		}
		else
		{
			poiItemList = null;
		}

			if(inputStream!=null)
				MapUtils.closeStream(inputStream);
			
			MapUtils.closeStream(in);

		}
		else
		{
			poiItemList = null;
		}

		
		// Returns null in both no-result cases, and a filled list otherwise.
		return poiItemList;
	}
	

	/**
	 * 검색어로 검색된 주소 정보 목록 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @param listener : findAddressPOI 함수에 대한 Return Callback
	 */
	public void findAddressPOI(final String searchName, final FindAddressPOIListenerCallback listener) {

	    // Each call starts its own thread and returns immediately.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
		
		    		// With a connection but no poi elements, this stays an empty list for the
		    		// callback.
		    		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
		
		    		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		    		StringBuilder sbFinalUrl = new StringBuilder();
		    		sbFinalUrl.append(baseUrl);
		    		
		    		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
		    		
		    		sbFinalUrl.append(requestData);
		    		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
		    		// The connection is null-checked here, so a failed open reaches the listener
		    		// as null without an exception.
		    		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		    		if(conn!=null)
		    		{
			    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    		
			    		DocumentBuilder dBuilder = factory.newDocumentBuilder();
			    		InputStream inputStream = conn.getInputStream();
			    		InputStreamReader in = new InputStreamReader(inputStream);
			    		Document doc = dBuilder.parse(new InputSource(in));
			    		
			    		NodeList nodeL = doc.getElementsByTagName("poi");
			    		for(int i=0; i<nodeL.getLength(); i++){
			    			
			    			TMapPOIItem poiItem = new TMapPOIItem();
			    			
			    			
			    			Element ert = (Element)nodeL.item(i);
			    			poiItem.id = getContentFromNode(ert, "id");
			    			poiItem.name = getContentFromNode(ert, "name");
			    			poiItem.telNo = getContentFromNode(ert, "telNo");
			    			poiItem.frontLat = getContentFromNode(ert, "frontLat");
			    			poiItem.frontLon = getContentFromNode(ert, "frontLon");
			    			poiItem.noorLat = getContentFromNode(ert, "noorLat");
			    			poiItem.noorLon = getContentFromNode(ert, "noorLon");
			    			poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
			    			poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
			    			poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
			    			poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
			    			poiItem.firstNo = getContentFromNode(ert, "firstNo");
			    			poiItem.secondNo = getContentFromNode(ert, "secondNo");
			    			poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
			    			poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
			    			poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
			    			poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
			    			poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
			    			poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
			    			poiItem.desc = getContentFromNode(ert, "desc");
			    			poiItem.distance = getContentFromNode(ert, "distance");
			    			
			    			poiItemList.add(poiItem);
			    			
			    		}
			    		
			    		if(inputStream!=null)
			    			MapUtils.closeStream(inputStream);
			    		
			    		MapUtils.closeStream(in);
			
		    		}
		    		else
		    		{
		    			// No connection: the callback receives null.
		    			poiItemList = null;
		    		}
			    	
					// Runs on the worker thread; the list may be empty.
					listener.onFindAddressPOI(poiItemList);
	        	}
	        	catch(Exception e)
	        	{
	        		// Any Exception reaches the listener as null.
	        		listener.onFindAddressPOI(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;
	}
	
	/**
	 * 검색어로 검색된 주소 정보 목록 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @param nSearchCount : 검색 결과 개수  최소 1 ~ 최대 200 [0 이하이면 20, 200 초과이면 200]<br> 
	 * @param listener : findAddressPOI 함수에 대한 Return Callback
	 */
	public void findAddressPOI(final String searchName, final int nSearchCount, final FindAddressPOIListenerCallback listener) {

	    // Same as the two-argument asynchronous overload, with the clamped count added.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
		
		    		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
		
		    		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		    		StringBuilder sbFinalUrl = new StringBuilder();
		    		sbFinalUrl.append(baseUrl);
		    		
		    		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
		    		
		    		sbFinalUrl.append(requestData);
		    		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
					// Same clamp: 0 becomes 20, and anything above 200 becomes 200.
					if(nSearchCount <= 0)
					{
						sbFinalUrl.append("&count=" + 20);
					}
					else if(nSearchCount > 200)
					{
						sbFinalUrl.append("&count=" + 200);
					}
					else
					{
						sbFinalUrl.append("&count=" + nSearchCount);
					}
					
		    		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		    		// A null connection gives a null list without an exception.
		    		if(conn!=null)
		    		{
			    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    		
			    		DocumentBuilder dBuilder = factory.newDocumentBuilder();
			    		InputStream inputStream = conn.getInputStream();
			    		InputStreamReader in = new InputStreamReader(inputStream);
			    		Document doc = dBuilder.parse(new InputSource(in));
			    		
			    		NodeList nodeL = doc.getElementsByTagName("poi");
			    		for(int i=0; i<nodeL.getLength(); i++){
			    			
			    			TMapPOIItem poiItem = new TMapPOIItem();
			    			
			    			
			    			Element ert = (Element)nodeL.item(i);
			    			poiItem.id = getContentFromNode(ert, "id");
			    			poiItem.name = getContentFromNode(ert, "name");
			    			poiItem.telNo = getContentFromNode(ert, "telNo");
			    			poiItem.frontLat = getContentFromNode(ert, "frontLat");
			    			poiItem.frontLon = getContentFromNode(ert, "frontLon");
			    			poiItem.noorLat = getContentFromNode(ert, "noorLat");
			    			poiItem.noorLon = getContentFromNode(ert, "noorLon");
			    			poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
			    			poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
			    			poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
			    			poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
			    			poiItem.firstNo = getContentFromNode(ert, "firstNo");
			    			poiItem.secondNo = getContentFromNode(ert, "secondNo");
			    			poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
			    			poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
			    			poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
			    			poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
			    			poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
			    			poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
			    			poiItem.desc = getContentFromNode(ert, "desc");
			    			poiItem.distance = getContentFromNode(ert, "distance");
			    			
			    			poiItemList.add(poiItem);
			    			
			    		}
			    		
			    		if(inputStream!=null)
			    			MapUtils.closeStream(inputStream);
			    		
			    		MapUtils.closeStream(in);
			
		    		}
		    		else
		    		{
		    			poiItemList = null;
		    		}
			    	
					// Passes a filled list, an empty list or null.
					listener.onFindAddressPOI(poiItemList);
	        	}
	        	catch(Exception e)
	        	{
	        		listener.onFindAddressPOI(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;
	}
	
	/**
	 * 검색어로 검색된 POI 정보 목록 반환하는 함수 <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @return  검색어로 검색된 poi 정보 목록 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public ArrayList<TMapPOIItem> findTitlePOI(String searchName) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
		// Sends the same keyword search as findAllPOI. This overload returns an empty list for
		// zero results, and null only when no connection was created.
		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();

		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		StringBuilder sbFinalUrl = new StringBuilder();
		sbFinalUrl.append(baseUrl);
		
		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
		
		sbFinalUrl.append(requestData);
		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
		// A null connection leads to the else branch below and a null result.
		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		if(conn!=null)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			InputStream inputStream = conn.getInputStream();
			InputStreamReader in = new InputStreamReader(inputStream);
			Document doc = dBuilder.parse(new InputSource(in));

			NodeList nodeL = doc.getElementsByTagName("poi");
			// No poi elements leaves the list empty, and the empty list is returned.
			for(int i=0; i<nodeL.getLength(); i++){
				
				TMapPOIItem poiItem = new TMapPOIItem();


				Element ert = (Element)nodeL.item(i);
				poiItem.id = getContentFromNode(ert, "id");
				poiItem.name = getContentFromNode(ert, "name");
				poiItem.telNo = getContentFromNode(ert, "telNo");
				poiItem.frontLat = getContentFromNode(ert, "frontLat");
				poiItem.frontLon = getContentFromNode(ert, "frontLon");
				poiItem.noorLat = getContentFromNode(ert, "noorLat");
				poiItem.noorLon = getContentFromNode(ert, "noorLon");
				poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
				poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
				poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
				poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
				poiItem.firstNo = getContentFromNode(ert, "firstNo");
				poiItem.secondNo = getContentFromNode(ert, "secondNo");
				poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
				poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
				poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
				poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
				poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
				poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
				poiItem.desc = getContentFromNode(ert, "desc");
				poiItem.distance = getContentFromNode(ert, "distance");
				
				poiItemList.add(poiItem);
				
			}
			
			if(inputStream!=null)
				MapUtils.closeStream(inputStream);
			
			MapUtils.closeStream(in);
		}
		else
		{
			// Only reached when no connection could be created.
			poiItemList = null;
		}

		return poiItemList;
	}
	
	
	/**
	 * 검색어로 검색된 POI 정보 목록 반환하는 함수 <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @param nSearchCount : 검색 결과 개수   최소 1 ~ 최대 200 [0 이하이면 20, 200 초과이면 200]<br> 
	 * @return  검색어로 검색된 poi 정보 목록 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public ArrayList<TMapPOIItem> findTitlePOI(String searchName, int nSearchCount) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
		// Adds the clamped count. It returns an empty list on zero results and null only without a
		// connection.
		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();

		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		StringBuilder sbFinalUrl = new StringBuilder();
		sbFinalUrl.append(baseUrl);
		
		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
		
		sbFinalUrl.append(requestData);
		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
		// Clamp: 0 sends 20, 300 sends 200, and 15 sends 15.
		if(nSearchCount <= 0)
		{
			sbFinalUrl.append("&count=" + 20);
		}
		else if(nSearchCount > 200)
		{
			sbFinalUrl.append("&count=" + 200);
		}
		else
		{
			sbFinalUrl.append("&count=" + nSearchCount);
		}
		
		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		if(conn!=null)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			InputStream inputStream = conn.getInputStream();
			InputStreamReader in = new InputStreamReader(inputStream);
			Document doc = dBuilder.parse(new InputSource(in));

			NodeList nodeL = doc.getElementsByTagName("poi");
			for(int i=0; i<nodeL.getLength(); i++){
				
				TMapPOIItem poiItem = new TMapPOIItem();


				Element ert = (Element)nodeL.item(i);
				poiItem.id = getContentFromNode(ert, "id");
				poiItem.name = getContentFromNode(ert, "name");
				poiItem.telNo = getContentFromNode(ert, "telNo");
				poiItem.frontLat = getContentFromNode(ert, "frontLat");
				poiItem.frontLon = getContentFromNode(ert, "frontLon");
				poiItem.noorLat = getContentFromNode(ert, "noorLat");
				poiItem.noorLon = getContentFromNode(ert, "noorLon");
				poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
				poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
				poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
				poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
				poiItem.firstNo = getContentFromNode(ert, "firstNo");
				poiItem.secondNo = getContentFromNode(ert, "secondNo");
				poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
				poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
				poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
				poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
				poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
				poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
				poiItem.desc = getContentFromNode(ert, "desc");
				poiItem.distance = getContentFromNode(ert, "distance");
				
				poiItemList.add(poiItem);
				
			}
			
			if(inputStream!=null)
				MapUtils.closeStream(inputStream);
			
			MapUtils.closeStream(in);
		}
		else
		{
			// Only reached when no connection could be created.
			poiItemList = null;
		}

		return poiItemList;
	}
	

	/**
	 * 검색어로 검색된 POI 정보 목록 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @param listener : findTitlePOI 함수에 대한 Return Callback
	 */
	public void findTitlePOI(final String searchName, final FindTitlePOIListenerCallback listener) {

	    // Starts one worker thread per call.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
		
		    		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
		
		    		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		    		StringBuilder sbFinalUrl = new StringBuilder();
		    		sbFinalUrl.append(baseUrl);
		    		
		    		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
		    		
		    		sbFinalUrl.append(requestData);
		    		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
		    		// There is no null check before getInputStream, so a null connection throws
		    		// there and the catch reports it as null.
		    		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    		
		    		DocumentBuilder dBuilder = factory.newDocumentBuilder();
		    		InputStream inputStream = conn.getInputStream();
		    		InputStreamReader in = new InputStreamReader(inputStream);
		    		Document doc = dBuilder.parse(new InputSource(in));
		    		
		    		NodeList nodeL = doc.getElementsByTagName("poi");
		    		for(int i=0; i<nodeL.getLength(); i++){
		    			
		    			TMapPOIItem poiItem = new TMapPOIItem();
		    			
		    			
		    			Element ert = (Element)nodeL.item(i);
		    			poiItem.id = getContentFromNode(ert, "id");
		    			poiItem.name = getContentFromNode(ert, "name");
		    			poiItem.telNo = getContentFromNode(ert, "telNo");
		    			poiItem.frontLat = getContentFromNode(ert, "frontLat");
		    			poiItem.frontLon = getContentFromNode(ert, "frontLon");
		    			poiItem.noorLat = getContentFromNode(ert, "noorLat");
		    			poiItem.noorLon = getContentFromNode(ert, "noorLon");
		    			poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
		    			poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
		    			poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
		    			poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
		    			poiItem.firstNo = getContentFromNode(ert, "firstNo");
		    			poiItem.secondNo = getContentFromNode(ert, "secondNo");
		    			poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
		    			poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
		    			poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
		    			poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
		    			poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
		    			poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
		    			poiItem.desc = getContentFromNode(ert, "desc");
		    			poiItem.distance = getContentFromNode(ert, "distance");
		    			
		    			poiItemList.add(poiItem);
		    			
		    		}
		    		
		    		if(inputStream!=null)
		    			MapUtils.closeStream(inputStream);
		    		
		    		MapUtils.closeStream(in);
		    		
					// Receives an empty list on zero results.
					listener.onFindTitlePOI(poiItemList);
	        	}
	        	catch(Exception e)
	        	{
	        		// Null after any Exception.
	        		listener.onFindTitlePOI(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;		

	}
	

	/**
	 * 검색어로 검색된 POI 정보 목록 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param searchName : 검색어<br>
	 * @param listener : findTitlePOI 함수에 대한 Return Callback
	 * @param nSearchCount : 검색 결과 개수   최소 1 ~ 최대 200 [0 이하이면 20, 200 초과이면 200]<br> 
	 */
	public void findTitlePOI(final String searchName, final int nSearchCount, final FindTitlePOIListenerCallback listener) {

	    // Same as the two-argument asynchronous overload, plus the clamped count.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
		
		    		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
		
		    		String encodedSearchName = URLEncoder.encode(searchName,"UTF-8");
		    		StringBuilder sbFinalUrl = new StringBuilder();
		    		sbFinalUrl.append(baseUrl);
		    		
		    		String requestData = "pois?searchType=all&version=1&resCoordType=WGS84GEO" + "&appKey="+TMapView.ApiKey;
		    		
		    		sbFinalUrl.append(requestData);
		    		sbFinalUrl.append("&searchKeyword=" + encodedSearchName);
		    		
					// Same clamp as elsewhere: 0 becomes 20 and 999 becomes 200.
					if(nSearchCount <= 0)
					{
						sbFinalUrl.append("&count=" + 20);
					}
					else if(nSearchCount > 200)
					{
						sbFinalUrl.append("&count=" + 200);
					}
					else
					{
						sbFinalUrl.append("&count=" + nSearchCount);
					}
					
					
		    		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		    		// A null connection gives null without an exception.
		    		if(conn!=null)
		    		{

			    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    		
			    		DocumentBuilder dBuilder = factory.newDocumentBuilder();
			    		InputStream inputStream = conn.getInputStream();
			    		InputStreamReader in = new InputStreamReader(inputStream);
			    		Document doc = dBuilder.parse(new InputSource(in));
			    		
			    		NodeList nodeL = doc.getElementsByTagName("poi");
			    		for(int i=0; i<nodeL.getLength(); i++){
			    			
			    			TMapPOIItem poiItem = new TMapPOIItem();
			    			
			    			
			    			Element ert = (Element)nodeL.item(i);
			    			poiItem.id = getContentFromNode(ert, "id");
			    			poiItem.name = getContentFromNode(ert, "name");
			    			poiItem.telNo = getContentFromNode(ert, "telNo");
			    			poiItem.frontLat = getContentFromNode(ert, "frontLat");
			    			poiItem.frontLon = getContentFromNode(ert, "frontLon");
			    			poiItem.noorLat = getContentFromNode(ert, "noorLat");
			    			poiItem.noorLon = getContentFromNode(ert, "noorLon");
			    			poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
			    			poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
			    			poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
			    			poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
			    			poiItem.firstNo = getContentFromNode(ert, "firstNo");
			    			poiItem.secondNo = getContentFromNode(ert, "secondNo");
			    			poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
			    			poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
			    			poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
			    			poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
			    			poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
			    			poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
			    			poiItem.desc = getContentFromNode(ert, "desc");
			    			poiItem.distance = getContentFromNode(ert, "distance");
			    			
			    			poiItemList.add(poiItem);
			    			
			    		}
			    		
			    		if(inputStream!=null)
			    			MapUtils.closeStream(inputStream);
			    		
			    		MapUtils.closeStream(in);
		    		}
		    		else
		    		{
		    			poiItemList = null;
		    		}
		    		
					// Passes a filled list, an empty list or null.
					listener.onFindTitlePOI(poiItemList);
	        	}
	        	catch(Exception e)
	        	{
	        		listener.onFindTitlePOI(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;		

	}
	
	
	/**
	 * 주어진 좌표 주변 시설 정보 목록 반환하는 함수 <br>
	 * <br>
	 * @param baseCoord : 주어진 좌표 <br>
	 * @return  주어진 좌표 주변 시설 정보 목록 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public ArrayList<TMapPOIItem> findAroundNamePOI(TMapPoint baseCoord, String textToSearch) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
		// Searches near baseCoord by name. Radius and count are not sent, so the service applies
		// its own defaults; zero results give an empty list.
		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
		
		StringBuilder sbFinalUrl = new StringBuilder();
		sbFinalUrl.append(baseUrl);
		// Sends searchType=name, with both request and response coordinates in WGS84GEO. The
		// search text goes in the categories parameter.
		sbFinalUrl.append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&searchType=name&appKey="+TMapView.ApiKey);
		sbFinalUrl.append("&categories=" + URLEncoder.encode(textToSearch,"UTF-8"));
		// The coordinates are concatenated straight from the doubles without URL encoding;
		// Double.toString output contains only characters that need none.
		sbFinalUrl.append("&centerLat=" + baseCoord.getLatitude());
		sbFinalUrl.append("&centerLon=" + baseCoord.getLongitude());
		
		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		DocumentBuilder dBuilder = factory.newDocumentBuilder();
		// Sends the request. IO and HTTP errors propagate as IOException.
		InputStream inputStream = conn.getInputStream();
		InputStreamReader in = new InputStreamReader(inputStream);
		Document doc = dBuilder.parse(new InputSource(in));

		NodeList nodeL = doc.getElementsByTagName("poi");
		// With zero poi elements the loop does nothing, and an empty list is returned.
		for(int i=0; i<nodeL.getLength(); i++){
			
			TMapPOIItem poiItem = new TMapPOIItem();


			Element ert = (Element)nodeL.item(i);
			poiItem.id = getContentFromNode(ert, "id");
			poiItem.name = getContentFromNode(ert, "name");
			poiItem.telNo = getContentFromNode(ert, "telNo");
			poiItem.frontLat = getContentFromNode(ert, "frontLat");
			poiItem.frontLon = getContentFromNode(ert, "frontLon");
			poiItem.noorLat = getContentFromNode(ert, "noorLat");
			poiItem.noorLon = getContentFromNode(ert, "noorLon");
			poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
			poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
			poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
			poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
			poiItem.firstNo = getContentFromNode(ert, "firstNo");
			poiItem.secondNo = getContentFromNode(ert, "secondNo");
			poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
			poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
			poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
			poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
			poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
			poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
			poiItem.desc = getContentFromNode(ert, "desc");
			poiItem.distance = getContentFromNode(ert, "distance");
			
			poiItemList.add(poiItem);
			
		}
		
		if(inputStream!=null)
			MapUtils.closeStream(inputStream);
		
		MapUtils.closeStream(in);

		// Returns the filled or empty list.
		return poiItemList;
	}

	
	/**
	 * 주어진 좌표 주변 시설 정보 목록 반환하는 함수 <br>
	 * <br>
	 * @param baseCoord : 주어진 좌표 <br>
	 * @param textToSearch : 주어진 좌표 주변 중심 검색어 <br>
	 * @param nRadius : 중심좌표의 반경거리(1~33km) <br>
	 * @param nSearchCount : 검색 결과 개수   최소 1 ~ 최대 200 [0 이하이면 20, 200 초과이면 200]<br> 
	 * @return  주어진 좌표 주변 시설 정보 목록 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public ArrayList<TMapPOIItem> findAroundNamePOI(TMapPoint baseCoord, String textToSearch, int nRadius, int nSearchCount) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
		// Adds radius and count to the nearby search. Zero results return null.
		ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
		
		StringBuilder sbFinalUrl = new StringBuilder();
		sbFinalUrl.append(baseUrl);
		sbFinalUrl.append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&searchType=name&appKey="+TMapView.ApiKey);
		sbFinalUrl.append("&categories=" + URLEncoder.encode(textToSearch,"UTF-8"));
		sbFinalUrl.append("&centerLat=" + baseCoord.getLatitude());
		sbFinalUrl.append("&centerLon=" + baseCoord.getLongitude());
		
		// Radius clamp: 0 or -3 sends radius=1, 40 sends radius=33, and 5 stays 5.
		if(nRadius<1)
		{
			sbFinalUrl.append("&radius=" + 1);
		}
		else if(nRadius>33)
		{
			sbFinalUrl.append("&radius=" + 33);
		}
		else
		{
			sbFinalUrl.append("&radius=" + nRadius);
		}
		
		// Count clamp: 0 sends 20, 201 sends 200, and 10 stays 10.
		if(nSearchCount <= 0)
		{
			sbFinalUrl.append("&count=" + 20);
		}
		else if(nSearchCount > 200)
		{
			sbFinalUrl.append("&count=" + 200);
		}
		else
		{
			sbFinalUrl.append("&count=" + nSearchCount);
		}
		
		
		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		DocumentBuilder dBuilder = factory.newDocumentBuilder();
		InputStream inputStream = conn.getInputStream();
		InputStreamReader in = new InputStreamReader(inputStream);
		Document doc = dBuilder.parse(new InputSource(in));

		NodeList nodeL = doc.getElementsByTagName("poi");
		// A reply without poi elements makes the method return null.
		if(nodeL.getLength()!=0)
		{
			for(int i=0; i<nodeL.getLength(); i++){
				
				TMapPOIItem poiItem = new TMapPOIItem();
	
	
				Element ert = (Element)nodeL.item(i);
				poiItem.id = getContentFromNode(ert, "id");
				poiItem.name = getContentFromNode(ert, "name");
				poiItem.telNo = getContentFromNode(ert, "telNo");
				poiItem.frontLat = getContentFromNode(ert, "frontLat");
				poiItem.frontLon = getContentFromNode(ert, "frontLon");
				poiItem.noorLat = getContentFromNode(ert, "noorLat");
				poiItem.noorLon = getContentFromNode(ert, "noorLon");
				poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
				poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
				poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
				poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
				poiItem.firstNo = getContentFromNode(ert, "firstNo");
				poiItem.secondNo = getContentFromNode(ert, "secondNo");
				poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
				poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
				poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
				poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
				poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
				poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
				poiItem.desc = getContentFromNode(ert, "desc");
				poiItem.distance = getContentFromNode(ert, "distance");
				
				poiItemList.add(poiItem);
				
			}
		}
		else
		{
			// Reached when the reply parsed but contained no poi element.
			poiItemList = null;
		}
		
		if(inputStream!=null)
			MapUtils.closeStream(inputStream);
		
		MapUtils.closeStream(in);

		// Returns null or a list with at least one item.
		return poiItemList;
	}
	

	
	/**
	 * 주어진 좌표 주변 시설 정보 목록을 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param baseCoord : 주어진 좌표 <br>
	 * @param textToSearch : 주어진 좌표 주변 중심 검색어 <br>
	 * @param listener : findAroundNamePOI 함수에 대한 Return Callback <br> 
	 */
	public void findAroundNamePOI(final TMapPoint baseCoord, final String textToSearch, final FindAroundNamePOIListenerCallback listener) {

	    // Starts one worker thread per call.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
		        	// Becomes null when there is no connection or no match; otherwise it holds at
		        	// least one item.
		        	ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
		        	
		    		StringBuilder sbFinalUrl = new StringBuilder();
		    		sbFinalUrl.append(baseUrl);
		    		// Unlike the blocking overloads, this URL carries no searchType parameter; the
		    		// other parameters match.
		    		sbFinalUrl.append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
		    		sbFinalUrl.append("&categories=" + URLEncoder.encode(textToSearch,"UTF-8"));
		    		sbFinalUrl.append("&centerLat=" + baseCoord.getLatitude());
		    		sbFinalUrl.append("&centerLon=" + baseCoord.getLongitude());
		    		// The connection is null-checked, so a failed open produces a null callback
		    		// rather than an exception.
		    		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		    		if(conn!=null)
		    		{
			    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    		
			    		DocumentBuilder dBuilder = factory.newDocumentBuilder();
			    		InputStream inputStream = conn.getInputStream();
			    		InputStreamReader in = new InputStreamReader(inputStream);
			    		Document doc = dBuilder.parse(new InputSource(in));
			    		
			    		NodeList nodeL = doc.getElementsByTagName("poi");
			    		// A reply with no poi elements leads to null.
			    		if(nodeL.getLength()>=1)
			    		{
				    		for(int i=0; i<nodeL.getLength(); i++){
				    			
				    			TMapPOIItem poiItem = new TMapPOIItem();
				    			
				    			
				    			Element ert = (Element)nodeL.item(i);
				    			poiItem.id = getContentFromNode(ert, "id");
				    			poiItem.name = getContentFromNode(ert, "name");
				    			poiItem.telNo = getContentFromNode(ert, "telNo");
				    			poiItem.frontLat = getContentFromNode(ert, "frontLat");
				    			poiItem.frontLon = getContentFromNode(ert, "frontLon");
				    			poiItem.noorLat = getContentFromNode(ert, "noorLat");
				    			poiItem.noorLon = getContentFromNode(ert, "noorLon");
				    			poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
				    			poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
				    			poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
				    			poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
				    			poiItem.firstNo = getContentFromNode(ert, "firstNo");
				    			poiItem.secondNo = getContentFromNode(ert, "secondNo");
				    			poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
				    			poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
				    			poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
				    			poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
				    			poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
				    			poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
				    			poiItem.desc = getContentFromNode(ert, "desc");
				    			poiItem.distance = getContentFromNode(ert, "distance");
				    			
				    			poiItemList.add(poiItem);
				    			
				    		}
			    		}
			    		else
			    		{
			    			poiItemList = null;
			    		}
			    		if(inputStream!=null)
			    			MapUtils.closeStream(inputStream);
			    		
			    		MapUtils.closeStream(in);
		    		}
		    		else
		    		{
		    			poiItemList = null;
		    		}
					// Runs on the worker thread with null or a non-empty list.
					listener.onFindAroundNamePOI(poiItemList);
	        	}
	        	catch(Exception e)
	        	{
	        		// Null after any Exception.
	        		listener.onFindAroundNamePOI(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;
	}

	
	/**
	 * 주어진 좌표 주변 시설 정보 목록을 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param baseCoord : 주어진 좌표 <br>
	 * @param textToSearch : 주어진 좌표 주변 중심 검색어 <br>
	 * @param nRadius : 중심좌표의 반경거리(1~33km) <br> 
	 * @param nSearchCount : 검색 결과 개수   최소 1 ~ 최대 200 [0 이하이면 20, 200 초과이면 200]<br> 
	 * @param listener : findAroundNamePOI 함수에 대한 Return Callback <br> 
	 */
	public void findAroundNamePOI(final TMapPoint baseCoord, final String textToSearch, final int nRadius, final int nSearchCount, final FindAroundNamePOIListenerCallback listener) {

	    // Same as the three-argument asynchronous overload, plus radius and count.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
		        	ArrayList<TMapPOIItem> poiItemList = new ArrayList<TMapPOIItem>();
		        	
		    		StringBuilder sbFinalUrl = new StringBuilder();
		    		sbFinalUrl.append(baseUrl);
		    		sbFinalUrl.append("pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&appKey="+TMapView.ApiKey);
		    		sbFinalUrl.append("&categories=" + URLEncoder.encode(textToSearch,"UTF-8"));
		    		sbFinalUrl.append("&centerLat=" + baseCoord.getLatitude());
		    		sbFinalUrl.append("&centerLon=" + baseCoord.getLongitude());
		    		// The lower radius bound here checks for negatives only: -2 sends radius=1, 0
		    		// is sent as radius=0, 50 sends radius=33, and 10 stays 10.
		    		if(nRadius<0)
					{
						sbFinalUrl.append("&radius=" + 1);
					}
					else if(nRadius>33)
					{
						sbFinalUrl.append("&radius=" + 33);
					}
					else
					{
						sbFinalUrl.append("&radius=" + nRadius);
					}
		    		
					// Count clamp: 0 becomes 20 and 250 becomes 200.
					if(nSearchCount <= 0)
					{
						sbFinalUrl.append("&count=" + 20);
					}
					else if(nSearchCount > 200)
					{
						sbFinalUrl.append("&count=" + 200);
					}
					else
					{
						sbFinalUrl.append("&count=" + nSearchCount);
					}
		    		
		    		HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
		    		if(conn!=null)
		    		{
			    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    		
			    		DocumentBuilder dBuilder = factory.newDocumentBuilder();
			    		InputStream inputStream = conn.getInputStream();
			    		InputStreamReader in = new InputStreamReader(inputStream);
			    		Document doc = dBuilder.parse(new InputSource(in));
			    		
			    		NodeList nodeL = doc.getElementsByTagName("poi");
			    		if(nodeL.getLength()>=1)
			    		{
				    		for(int i=0; i<nodeL.getLength(); i++){
				    			
				    			TMapPOIItem poiItem = new TMapPOIItem();
				    			
				    			
				    			Element ert = (Element)nodeL.item(i);
				    			poiItem.id = getContentFromNode(ert, "id");
				    			poiItem.name = getContentFromNode(ert, "name");
				    			poiItem.telNo = getContentFromNode(ert, "telNo");
				    			poiItem.frontLat = getContentFromNode(ert, "frontLat");
				    			poiItem.frontLon = getContentFromNode(ert, "frontLon");
				    			poiItem.noorLat = getContentFromNode(ert, "noorLat");
				    			poiItem.noorLon = getContentFromNode(ert, "noorLon");
				    			poiItem.upperAddrName = getContentFromNode(ert, "upperAddrName");
				    			poiItem.middleAddrName = getContentFromNode(ert, "middleAddrName");
				    			poiItem.lowerAddrName = getContentFromNode(ert, "lowerAddrName");
				    			poiItem.detailAddrName = getContentFromNode(ert, "detailAddrName");
				    			poiItem.firstNo = getContentFromNode(ert, "firstNo");
				    			poiItem.secondNo = getContentFromNode(ert, "secondNo");
				    			poiItem.upperBizName = getContentFromNode(ert, "upperBizName");
				    			poiItem.middleBizName = getContentFromNode(ert, "middleBizName");
				    			poiItem.lowerBizName = getContentFromNode(ert, "lowerBizName");
				    			poiItem.rpFlag = getContentFromNode(ert, "rpFlag");
				    			poiItem.parkFlag = getContentFromNode(ert, "parkFlag");
				    			poiItem.detailInfoFlag = getContentFromNode(ert, "detailInfoFlag");
				    			poiItem.desc = getContentFromNode(ert, "desc");
				    			poiItem.distance = getContentFromNode(ert, "distance");
				    			
				    			poiItemList.add(poiItem);
				    			
				    		}
			    		}
			    		else
			    		{
			    			poiItemList = null;
			    		}
			    		if(inputStream!=null)
			    			MapUtils.closeStream(inputStream);
			    		
			    		MapUtils.closeStream(in);
		    		}
		    		else
		    		{
		    			poiItemList = null;
		    		}
					// Runs on the worker thread with null or a non-empty list.
					listener.onFindAroundNamePOI(poiItemList);
	        	}
	        	catch(Exception e)
	        	{
	        		// Null after any Exception.
	        		listener.onFindAroundNamePOI(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;
	}

	
	
	/**
	 * 비즈니스 카테고리 정보 목록을 반환하는 함수 <br>
	 * <br>
	 * @return  비즈니스 카테고리 정보 목록 <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public ArrayList<BizCategory> getBizCategory() throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
    	// Returns an empty list when there are no bizCategory elements; this method has no
    	// null-on-empty rule.
    	ArrayList<BizCategory> bizCategoryList = new ArrayList<BizCategory>();
    	
    	StringBuilder sbFinalUrl = new StringBuilder();
    	sbFinalUrl.append(baseUrl);
    	// Only the version and key are sent; the category list takes no search parameters.
    	sbFinalUrl.append("poi/categories?version=1&appKey="+TMapView.ApiKey);
    	
    	HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	
    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
		// Sends the request. IO and HTTP errors propagate as IOException.
		InputStream inputStream = conn.getInputStream();
		InputStreamReader in = new InputStreamReader(inputStream);
		Document doc = dBuilder.parse(new InputSource(in));
		
		// Each bizCategory element yields one BizCategory holding its upper and middle code/name
		// pairs, all read as strings.
		NodeList nodeL = doc.getElementsByTagName("bizCategory");
    	for(int i=0; i<nodeL.getLength(); i++){
    		
    		BizCategory bizCategory = new BizCategory();
    		
    		
    		Element ert = (Element)nodeL.item(i);
    		bizCategory.upperBizCode = getContentFromNode(ert, "upperBizCode");
    		bizCategory.upperBizName = getContentFromNode(ert, "upperBizName");
    		bizCategory.middleBizCode = getContentFromNode(ert, "middleBizCode");
    		bizCategory.middleBizName = getContentFromNode(ert, "middleBizName");
    		bizCategoryList.add(bizCategory);
    		
    	}
    	
    	if(inputStream!=null)
    		MapUtils.closeStream(inputStream);
    	
    	MapUtils.closeStream(in);

		
		// Returns the filled or empty list.
		return bizCategoryList;
	}
	
	
	/**
	 * 비즈니스 카테고리 정보를 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param listener : getBizCategory 함수에 대한 Return Callback <br>
	 */
	public void getBizCategory(final BizCategoryListenerCallback listener) {

	    // Starts one worker thread per call.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
			    	ArrayList<BizCategory> bizCategoryList = new ArrayList<BizCategory>();
			    	
			    	StringBuilder sbFinalUrl = new StringBuilder();
			    	sbFinalUrl.append(baseUrl);
			    	sbFinalUrl.append("poi/categories?version=1&appKey="+TMapView.ApiKey);
			    	
			    	// A null connection surfaces as an exception at getInputStream and reaches the
			    	// listener as null.
			    	HttpsURLConnection conn = getHttps(sbFinalUrl.toString(), 5000, 5000);
			    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	
			    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
					InputStream inputStream = conn.getInputStream();
					InputStreamReader in = new InputStreamReader(inputStream);
					Document doc = dBuilder.parse(new InputSource(in));
					
					NodeList nodeL = doc.getElementsByTagName("bizCategory");
			    	for(int i=0; i<nodeL.getLength(); i++){
			    		
			    		BizCategory bizCategory = new BizCategory();
			    		
			    		
			    		Element ert = (Element)nodeL.item(i);
			    		bizCategory.upperBizCode = getContentFromNode(ert, "upperBizCode");
			    		bizCategory.upperBizName = getContentFromNode(ert, "upperBizName");
			    		bizCategory.middleBizCode = getContentFromNode(ert, "middleBizCode");
			    		bizCategory.middleBizName = getContentFromNode(ert, "middleBizName");
			    		bizCategoryList.add(bizCategory);
			    		
			    	}
			    	
			    	if(inputStream!=null)
			    		MapUtils.closeStream(inputStream);
			    	
			    	MapUtils.closeStream(in);
			    	
					
					// Passes the filled or empty list on the worker thread.
					listener.onGetBizCategory(bizCategoryList);
	        	}
	        	catch(Exception e)
	        	{
	        		// Null after any Exception.
	        		listener.onGetBizCategory(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;
	}
	
	
	/**
	 * 출발지와 목적지의 이동경로 포인트 정보를 반환하는 함수 <br>
	 * <br>
	 * @param startPoint : 출발지명 좌표 <br> 
	 * @param endPoint : 목적지 좌표 <br>
	 * @return  출발지와 목적지의 이동경로 포인트정보 (TMapPolyLine) <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public TMapPolyLine findPathData(TMapPoint startPoint, TMapPoint endPoint) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
    	// Starts empty and stays empty if the reply has no LineString with readable coordinates.
    	TMapPolyLine tmapPL = new TMapPolyLine();
    	
    	StringBuilder sbFinalUrl = new StringBuilder();
    	sbFinalUrl.append(baseUrl);
    	// The key goes in the query string; postHttps also sends it as an appKey header.
    	sbFinalUrl.append("routes?version=1&appKey="+TMapView.ApiKey);
    	
    	// Form-encoded body in which Y carries latitude and X longitude, so a start at latitude
    	// 37.5, longitude 127.0 yields "startY=37.5&startX=127.0". The doubles are appended
    	// without encoding.
    	StringBuilder sMessage = new StringBuilder();
    	sMessage.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
    	sMessage.append("&startY=");
    	sMessage.append(startPoint.getLatitude());
    	sMessage.append("&startX=");
    	sMessage.append(startPoint.getLongitude());
    	sMessage.append("&endY=");
    	sMessage.append(endPoint.getLatitude());
    	sMessage.append("&endX=");
    	sMessage.append(endPoint.getLongitude());
    	// postHttps has already written the body by the time it returns; the reply is read below.
    	HttpsURLConnection conn = postHttps(sbFinalUrl.toString(), 5000, 5000, sMessage.toString());
    	
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	
    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
		// Reads the reply. Connection and HTTP errors propagate as IOException.
		InputStream inputStream = conn.getInputStream();
		InputStreamReader in = new InputStreamReader(inputStream);
		Document doc = dBuilder.parse(new InputSource(in));
		
		// Each LineString element in the reply can carry a coordinates text for one stretch of the
		// route.
		NodeList nodeListPlacemark = doc.getElementsByTagName("LineString");

		for ( int i = 0; i < nodeListPlacemark.getLength(); i++ )
		{
			Element ert = (Element)nodeListPlacemark.item(i);
		    // Null when the LineString has no coordinates child or that child is empty; such
		    // elements are skipped.
		    String mStrContent = getContentFromNode(ert, "coordinates");
		    
		    if(mStrContent != null) {
			    // Splits on single spaces, so each token is "first,second"; "127.0,37.5
			    // 127.1,37.6" gives two tokens.
			    String[] linePoint = mStrContent.split(" ");
			    
			    for ( int j = 0; j < linePoint.length; j++ ) {
			    	// A token that is empty, lacks a comma or is not numeric throws
			    	// ArrayIndexOutOfBoundsException or NumberFormatException, which is swallowed,
			    	// so only that token is dropped. A double space, for example, produces an
			    	// empty token that is skipped.
			    	try {
						String strColSpace = linePoint[j];
						String[] strPointLatLon = strColSpace.split(",");
						// The fields are swapped: the second comma field is passed first, so
						// "127.0,37.5" becomes new TMapPoint(37.5, 127.0).
						tmapPL.addLinePoint(new TMapPoint(Double.parseDouble(strPointLatLon[1]), Double.parseDouble(strPointLatLon[0])));
			    	}
			    	catch(Exception e) {
			    	}
				}
		    }
		}
    	
    	// The DOM is complete, so the streams can be closed before the polyline is returned.
    	if(inputStream!=null)
    		MapUtils.closeStream(inputStream);
    	
    	MapUtils.closeStream(in);

		
		// Holds points from all LineStrings in document order, appended without removing repeats
		// between consecutive stretches.
		return tmapPL;
	}
	
	
	/**
	 * 출발지와 목적지의 이동경로 포인트 정보를 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param startPoint : 출발지명 좌표 <br> 
	 * @param endPoint : 목적지 좌표 <br>
	 * @param listener : findPathData 함수에 대한 Return Callback <br>
	 */
	public void findPathData(TMapPoint startpoint, TMapPoint endpoint,final FindPathDataListenerCallback listener) {

		// Copied into final locals so the anonymous Thread subclass can capture them.
		final TMapPoint startPoint = startpoint;
		final TMapPoint endPoint = endpoint;
	    // Starts one worker thread per call.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
			    	TMapPolyLine tmapPL = new TMapPolyLine();
			    	
			    	StringBuilder sbFinalUrl = new StringBuilder();
			    	sbFinalUrl.append(baseUrl);
			    	sbFinalUrl.append("routes?version=1&appKey="+TMapView.ApiKey);
			    	
			    	StringBuilder sMessage = new StringBuilder();
			    	sMessage.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
			    	sMessage.append("&startY=");
			    	sMessage.append(startPoint.getLatitude());
			    	sMessage.append("&startX=");
			    	sMessage.append(startPoint.getLongitude());
			    	sMessage.append("&endY=");
			    	sMessage.append(endPoint.getLatitude());
			    	sMessage.append("&endX=");
			    	sMessage.append(endPoint.getLongitude());
			    	// Sends the same form body as the blocking findPathData.
			    	HttpsURLConnection conn = postHttps(sbFinalUrl.toString(), 5000, 5000, sMessage.toString());
			    	
			    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	
			    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
					InputStream inputStream = conn.getInputStream();
					InputStreamReader in = new InputStreamReader(inputStream);
					Document doc = dBuilder.parse(new InputSource(in));
					
					// Same LineString parsing as the blocking overload.
					NodeList nodeListPlacemark = doc.getElementsByTagName("LineString");
		
					for ( int i = 0; i < nodeListPlacemark.getLength(); i++ )
					{
						Element ert = (Element)nodeListPlacemark.item(i);
					    String mStrContent = getContentFromNode(ert, "coordinates");
					    
					    if(mStrContent != null) {
						    String[] linePoint = mStrContent.split(" ");
						    
						    for ( int j = 0; j < linePoint.length; j++ ) {
						    	// Bad tokens are skipped one by one, as in the blocking overload.
						    	try {
									String strColSpace = linePoint[j];
									String[] strPointLatLon = strColSpace.split(",");
									// Swaps the comma fields, as in the blocking version:
									// "127.1,37.6" becomes new TMapPoint(37.6, 127.1).
									tmapPL.addLinePoint(new TMapPoint(Double.parseDouble(strPointLatLon[1]), Double.parseDouble(strPointLatLon[0])));
						    	}
						    	catch(Exception e) {
						    	}
							}
					    }
					}
			    	
			    	if(inputStream!=null)
			    		MapUtils.closeStream(inputStream);
			    	
			    	MapUtils.closeStream(in);
			    	
					
					// Passes the polyline, possibly with no points, on the worker thread.
					listener.onFindPathData(tmapPL);
	        	}
	        	catch(Exception e)
	        	{
	        		// Null after any Exception.
	        		listener.onFindPathData(null);
	        	}
	        }
	    }; 
	    thread.start();

	    return ;
	}
	
	
	
	/**
	 * 이동경로별 출발지와 목적지의 이동경로 포인트 정보를 반환하는 함수 <br>
	 * <br>
	 * @param pathType : 이동경로 타입 (자동차, 보행자, 자전거) <br>
	 * @param startPoint : 출발지명 좌표 <br> 
	 * @param endPoint : 목적지 좌표 <br>
	 * @return  출발지와 목적지의 이동경로에 따른 포인트정보 (TMapPolyLine) <br>
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public TMapPolyLine findPathDataWithType(TMapPathType pathType, TMapPoint startPoint, TMapPoint endPoint) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
    	// Same flow as findPathData, except that the endpoint depends on pathType and fixed start
    	// and end names are added to the body.
    	TMapPolyLine tmapPL = new TMapPolyLine();
    	
    	StringBuilder sbFinalUrl = new StringBuilder();
    	sbFinalUrl.append(baseUrl);
    	
    	// The enum is compared by identity. With a null pathType no branch matches, so the request
    	// posts to bare baseUrl with no key in the query, although postHttps still sends the
    	// appKey header.
    	if(TMapPathType.CAR_PATH == pathType) {
    		sbFinalUrl.append("routes?version=1&appKey="+TMapView.ApiKey);
    	}
    	else if(TMapPathType.PEDESTRIAN_PATH == pathType) {
    		sbFinalUrl.append("routes/pedestrian?version=1&appKey="+TMapView.ApiKey);
    	}
    	else if(TMapPathType.BICYCLE_PATH == pathType) {
    		sbFinalUrl.append("routes/bicycle?version=1&appKey="+TMapView.ApiKey);
    	}
    	
    	// Latitude goes in the Y fields and longitude in the X fields, as in findPathData.
    	StringBuilder sMessage = new StringBuilder();
    	sMessage.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
    	sMessage.append("&startY=");
    	sMessage.append(startPoint.getLatitude());
    	sMessage.append("&startX=");
    	sMessage.append(startPoint.getLongitude());
    	sMessage.append("&endY=");
    	sMessage.append(endPoint.getLatitude());
    	sMessage.append("&endX=");
    	sMessage.append(endPoint.getLongitude());
    	
    	// Fixed Korean labels for the start and end names. Both are URL-encoded to UTF-8 below, so
    	// each of their three syllables becomes three %XX escapes and the form body stays ASCII.
    	String strStartName = "출발지";
    	String strEndName = "도착지";
    	
    	strStartName = URLEncoder.encode(strStartName, "UTF-8");
    	strEndName = URLEncoder.encode(strEndName, "UTF-8");
    	
    	sMessage.append("&startName=");
    	sMessage.append(strStartName);
    	sMessage.append("&endName=");
    	sMessage.append(strEndName);
    	// The body is written by postHttps before it returns.
    	HttpsURLConnection conn = postHttps(sbFinalUrl.toString(), 5000, 5000, sMessage.toString());
    	
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	
    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
		// Sends the request. IO and HTTP errors propagate as IOException.
		InputStream inputStream = conn.getInputStream();
		InputStreamReader in = new InputStreamReader(inputStream);
		Document doc = dBuilder.parse(new InputSource(in));
		
		// Each LineString's coordinates text becomes points, exactly as in findPathData.
		NodeList nodeListPlacemark = doc.getElementsByTagName("LineString");

		for ( int i = 0; i < nodeListPlacemark.getLength(); i++ )
		{
			Element ert = (Element)nodeListPlacemark.item(i);
		    String mStrContent = getContentFromNode(ert, "coordinates");
		    
		    if(mStrContent != null) {
			    String[] linePoint = mStrContent.split(" ");
			    
			    for ( int j = 0; j < linePoint.length; j++ ) {
			    	// Malformed tokens are skipped individually.
			    	try {
						String strColSpace = linePoint[j];
						String[] strPointLatLon = strColSpace.split(",");
						// The second field is passed first, so "126.9,37.4" becomes new
						// TMapPoint(37.4, 126.9).
						tmapPL.addLinePoint(new TMapPoint(Double.parseDouble(strPointLatLon[1]), Double.parseDouble(strPointLatLon[0])));
			    	}
			    	catch(Exception e) {
			    	}
				}
		    }
		}
    	
    	if(inputStream!=null)
    		MapUtils.closeStream(inputStream);
    	
    	MapUtils.closeStream(in);

		
		// Points from every LineString, in document order.
		return tmapPL;
	}
	
	
	/**
	 * 이동경로별 출발지와 목적지의 이동경로 포인트 정보를 반환하는 함수(비동기식) <br>
	 * <br>
	 * @param pathType : 이동경로 타입 (자동차, 보행자, 자전거) <br>
	 * @param startPoint : 출발지명 좌표 <br> 
	 * @param endPoint : 목적지 좌표 <br>
	 * @param listener : findPathDataWithType 함수에 대한 Return Callback <br>
	 */
	public void findPathDataWithType(final TMapPathType pathType, TMapPoint startpoint, TMapPoint endpoint, final FindPathDataListenerCallback listener) {

		// Copied into final locals so the anonymous Thread subclass can capture them.
		final TMapPoint startPoint = startpoint;
		final TMapPoint endPoint = endpoint;
	    // Starts one worker thread per call.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
			    	TMapPolyLine tmapPL = new TMapPolyLine();
			    	
			    	StringBuilder sbFinalUrl = new StringBuilder();
			    	sbFinalUrl.append(baseUrl);
			    	
			    	// Same endpoint choice as the blocking overload. A null pathType appends no
			    	// path.
			    	if(TMapPathType.CAR_PATH == pathType) {
			    		sbFinalUrl.append("routes?version=1&appKey="+TMapView.ApiKey);
			    	}
			    	else if(TMapPathType.PEDESTRIAN_PATH == pathType) {
			    		sbFinalUrl.append("routes/pedestrian?version=1&appKey="+TMapView.ApiKey);
			    	}
			    	else if(TMapPathType.BICYCLE_PATH == pathType) {
			    		sbFinalUrl.append("routes/bicycle?version=1&appKey="+TMapView.ApiKey);
			    	}
			    	
			    	StringBuilder sMessage = new StringBuilder();
			    	sMessage.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
			    	sMessage.append("&startY=");
			    	sMessage.append(startPoint.getLatitude());
			    	sMessage.append("&startX=");
			    	sMessage.append(startPoint.getLongitude());
			    	sMessage.append("&endY=");
			    	sMessage.append(endPoint.getLatitude());
			    	sMessage.append("&endX=");
			    	sMessage.append(endPoint.getLongitude());
			    	
			    	// The same fixed Korean labels are encoded and sent as in the blocking
			    	// overload.
			    	String strStartName = "출발지";
			    	String strEndName = "도착지";
			    	
			    	strStartName = URLEncoder.encode(strStartName, "UTF-8");
			    	strEndName = URLEncoder.encode(strEndName, "UTF-8");
			    	
			    	sMessage.append("&startName=");
			    	sMessage.append(strStartName);
			    	sMessage.append("&endName=");
			    	sMessage.append(strEndName);
			    	// Sends the form body.
			    	HttpsURLConnection conn = postHttps(sbFinalUrl.toString(), 5000, 5000, sMessage.toString());
			    	
			    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	
			    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
					InputStream inputStream = conn.getInputStream();
					InputStreamReader in = new InputStreamReader(inputStream);
					Document doc = dBuilder.parse(new InputSource(in));
					
					NodeList nodeListPlacemark = doc.getElementsByTagName("LineString");
		
					for ( int i = 0; i < nodeListPlacemark.getLength(); i++ )
					{
						Element ert = (Element)nodeListPlacemark.item(i);
					    String mStrContent = getContentFromNode(ert, "coordinates");
					    
					    if(mStrContent != null) {
						    String[] linePoint = mStrContent.split(" ");
						    
						    for ( int j = 0; j < linePoint.length; j++ ) {
						    	// Bad tokens are dropped individually.
						    	try {
									String strColSpace = linePoint[j];
									String[] strPointLatLon = strColSpace.split(",");
									tmapPL.addLinePoint(new TMapPoint(Double.parseDouble(strPointLatLon[1]), Double.parseDouble(strPointLatLon[0])));
						    	}
						    	catch(Exception e) {
						    	}
							}
					    }
					}
			    	
			    	if(inputStream!=null)
			    		MapUtils.closeStream(inputStream);
			    	
			    	MapUtils.closeStream(in);
			    	
					
					// Passes the polyline on the worker thread.
					listener.onFindPathData(tmapPL);
	        	}
	        	catch(Exception e)
	        	{
	        		// Null after any Exception.
	        		listener.onFindPathData(null);
	        	}
	        }
	    };
	    thread.start();

	    return ;
	}
	
	
	/**
	 * 출발지/목적지 이동경로별 XML Data를 반환하는 함수 <br>
	 * 
	 * @param startPoint : 출발지 좌표 <br>
	 * @param endPoint : 목적지 좌표<br>
	 * @return : 출발지/목적지 이동경로별 XML Data (org.w3c.Document)
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public Document findPathDataAll(TMapPoint startPoint, TMapPoint endPoint) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {

    	
    	// Posts the same car route request as findPathData but returns the parsed Document
    	// untouched, so extracting LineString or any other element is left to the caller.
    	StringBuilder sbFinalUrl = new StringBuilder();
    	sbFinalUrl.append(baseUrl);
    	sbFinalUrl.append("routes?version=1&appKey="+TMapView.ApiKey);
    	
    	StringBuilder sMessage = new StringBuilder();
    	sMessage.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
    	sMessage.append("&startY=");
    	sMessage.append(startPoint.getLatitude());
    	sMessage.append("&startX=");
    	sMessage.append(startPoint.getLongitude());
    	sMessage.append("&endY=");
    	sMessage.append(endPoint.getLatitude());
    	sMessage.append("&endX=");
    	sMessage.append(endPoint.getLongitude());
    	// postHttps writes the body; the reply is read on the next lines.
    	HttpsURLConnection conn = postHttps(sbFinalUrl.toString(), 5000, 5000, sMessage.toString());
    	
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	
    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
		InputStream inputStream = conn.getInputStream();
		InputStreamReader in = new InputStreamReader(inputStream);
		// The DOM is built in memory, so the Document stays usable after the streams are closed
		// below.
		Document doc = dBuilder.parse(new InputSource(in));
    	
    	if(inputStream!=null)
    		MapUtils.closeStream(inputStream);
    	MapUtils.closeStream(in);

		
		// Returns the whole parsed reply.
		return doc;
	}
	
	
	
	/**
	 * 출발지/목적지 이동경로별 XML Data를 반환하는 콜백 함수 <br>
	 * 
	 * @param startPoint : 출발지 좌표 <br>
	 * @param endPoint : 목적지 좌표<br>
	 * @param listener : findPathDataAll 함수에 대한 Return Callback 
	 */
	public void findPathDataAll(TMapPoint startpoint, TMapPoint endpoint, final FindPathDataAllListenerCallback listener) {

		// Copied into final locals so the anonymous Thread subclass can capture them.
		final TMapPoint startPoint = startpoint;
		final TMapPoint endPoint = endpoint;
	    // Starts one worker thread per call.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
			
			    	StringBuilder sbFinalUrl = new StringBuilder();
			    	sbFinalUrl.append(baseUrl);
			    	sbFinalUrl.append("routes?version=1&appKey="+TMapView.ApiKey);
			    	
			    	StringBuilder sMessage = new StringBuilder();
			    	sMessage.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
			    	sMessage.append("&startY=");
			    	sMessage.append(startPoint.getLatitude());
			    	sMessage.append("&startX=");
			    	sMessage.append(startPoint.getLongitude());
			    	sMessage.append("&endY=");
			    	sMessage.append(endPoint.getLatitude());
			    	sMessage.append("&endX=");
			    	sMessage.append(endPoint.getLongitude());
			    	HttpsURLConnection conn = postHttps(sbFinalUrl.toString(), 5000, 5000, sMessage.toString());
			    	
			    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	
			    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
					InputStream inputStream = conn.getInputStream();
					InputStreamReader in = new InputStreamReader(inputStream);
					Document doc = dBuilder.parse(new InputSource(in));
			    	
			    	if(inputStream!=null)
			    		MapUtils.closeStream(inputStream);
			    	MapUtils.closeStream(in);
			    	
					
					// Passes the raw Document on the worker thread.
					listener.onFindPathDataAll(doc);
				}
				catch(Exception e)
				{
					// Null after any Exception.
					listener.onFindPathDataAll(null);
				}
	        }
	    }; 
	    thread.start();

	    return ;
	}
	
	
	/**
	 * 출발지/목적지 이동경로별 XML Data를 반환하는 함수 <br>
	 * 
	 * @param pathType : 이동경로 타입 (자동차, 보행자, 자전거) <br>
	 * @param startPoint : 출발지 좌표 <br>
	 * @param endPoint : 목적지 좌표<br>
	 * @return : 출발지/목적지 이동경로별 XML Data (org.w3c.Document)
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 */
	public Document findPathDataAllType(TMapPathType pathType, TMapPoint startPoint, TMapPoint endPoint) throws MalformedURLException, IOException,
	ParserConfigurationException, FactoryConfigurationError,SAXException {
    	
    	// Uses the same endpoint choice as findPathDataWithType but sends no startName or endName
    	// fields, and returns the raw Document.
    	StringBuilder sbFinalUrl = new StringBuilder();
    	sbFinalUrl.append(baseUrl);
    	
    	// With a null pathType no path is appended, and the request goes to bare baseUrl.
    	if(TMapPathType.CAR_PATH == pathType) {
    		sbFinalUrl.append("routes?version=1&appKey="+TMapView.ApiKey);
    	}
    	else if(TMapPathType.PEDESTRIAN_PATH == pathType) {
    		sbFinalUrl.append("routes/pedestrian?version=1&appKey="+TMapView.ApiKey);
    	}
    	else if(TMapPathType.BICYCLE_PATH == pathType) {
    		sbFinalUrl.append("routes/bicycle?version=1&appKey="+TMapView.ApiKey);
    	}
    	
    	StringBuilder sMessage = new StringBuilder();
    	sMessage.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
    	sMessage.append("&startY=");
    	sMessage.append(startPoint.getLatitude());
    	sMessage.append("&startX=");
    	sMessage.append(startPoint.getLongitude());
    	sMessage.append("&endY=");
    	sMessage.append(endPoint.getLatitude());
    	sMessage.append("&endX=");
    	sMessage.append(endPoint.getLongitude());
    	// Posts the form body built above.
    	HttpsURLConnection conn = postHttps(sbFinalUrl.toString(), 5000, 5000, sMessage.toString());
    	
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    	
    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
		InputStream inputStream = conn.getInputStream();
		InputStreamReader in = new InputStreamReader(inputStream);
		Document doc = dBuilder.parse(new InputSource(in));
		
    	
    	if(inputStream!=null)
    		MapUtils.closeStream(inputStream);
    	MapUtils.closeStream(in);	

		
		// Returns the whole parsed reply for the chosen route type.
		return doc;
	}
	
	
	
	/**
	 * 출발지/목적지 이동경로별 XML Data를 반환하는 함수  <br>
	 * 
	 * @param pathType : 이동경로 타입 (자동차, 보행자, 자전거) <br>
	 * @param startPoint : 출발지 좌표 <br>
	 * @param endPoint : 목적지 좌표<br>
	 * @param listener : findPathDataAllType 함수에 대한 Return Callback 
	 */
	public void findPathDataAllType(final TMapPathType pathType, TMapPoint startpoint, TMapPoint endpoint, final FindPathDataAllListenerCallback listener) {

		// Copied into final locals so the anonymous Thread subclass can capture them.
		final TMapPoint startPoint = startpoint;
		final TMapPoint endPoint = endpoint;
	    // Starts one worker thread per call.
	    Thread thread = new Thread() {
	        @Override

	        public void run() {
	        	try
	        	{
			    	StringBuilder sbFinalUrl = new StringBuilder();
			    	sbFinalUrl.append(baseUrl);
			    	
			    	// Same endpoint choice as the blocking overload.
			    	if(TMapPathType.CAR_PATH == pathType) {
			    		sbFinalUrl.append("routes?version=1&appKey="+TMapView.ApiKey);
			    	}
			    	else if(TMapPathType.PEDESTRIAN_PATH == pathType) {
			    		sbFinalUrl.append("routes/pedestrian?version=1&appKey="+TMapView.ApiKey);
			    	}
			    	else if(TMapPathType.BICYCLE_PATH == pathType) {
			    		sbFinalUrl.append("routes/bicycle?version=1&appKey="+TMapView.ApiKey);
			    	}
			    	
			    	StringBuilder sMessage = new StringBuilder();
			    	sMessage.append("reqCoordType=WGS84GEO&resCoordType=WGS84GEO");
			    	sMessage.append("&startY=");
			    	sMessage.append(startPoint.getLatitude());
			    	sMessage.append("&startX=");
			    	sMessage.append(startPoint.getLongitude());
			    	sMessage.append("&endY=");
			    	sMessage.append(endPoint.getLatitude());
			    	sMessage.append("&endX=");
			    	sMessage.append(endPoint.getLongitude());
			    	HttpsURLConnection conn = postHttps(sbFinalUrl.toString(), 5000, 5000, sMessage.toString());
			    	
			    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			    	
			    	DocumentBuilder dBuilder = factory.newDocumentBuilder();
					InputStream inputStream = conn.getInputStream();
					InputStreamReader in = new InputStreamReader(inputStream);
					Document doc = dBuilder.parse(new InputSource(in));
					
			    	
			    	if(inputStream!=null)
			    		MapUtils.closeStream(inputStream);
			    	MapUtils.closeStream(in);
			    	
					
					// Passes the raw Document on the worker thread.
					listener.onFindPathDataAll(doc);
	        	}
	        	catch(Exception e)
	        	{
	        		// Null after any Exception.
	        		listener.onFindPathDataAll(null);
	        	}
	        }
	    }; 
	    thread.start();

	    return ;
	}	

	
	
	/**
	 * Returns the text of the first descendant named strNodeName, searching the whole subtree in
	 * document order; <poi><id>42</id></poi> gives "42". It returns null when no such element
	 * exists or the element has no child, as for <id/>. Only the first child node is read.
	 */
	private String getContentFromNode(Element ert, String strNodeName){
		// Deeper nested elements also match, so an element with the same name inside a child
		// element counts if it comes first in the document.
		NodeList mNodeList = ert.getElementsByTagName(strNodeName);
		int mLen = mNodeList.getLength();
		String mStrValue="";
		
		if(mLen > 0)
		{
		
			// If the first child is itself an element, its getNodeValue is null under the DOM
			// rules, so the method returns null for that field.
			if(mNodeList.item(0).getFirstChild() != null)
			{
				mStrValue = mNodeList.item(0).getFirstChild().getNodeValue();
				return mStrValue;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	

	/**
	 * Creates and configures a connection without opening it; the request goes out as GET when the
	 * caller first calls getInputStream.
	 */
	private HttpsURLConnection getHttps(String mURL, int connectTimeout, int readTimeout)
	{
		// Installs the default SSL socket factory before the connection object is created, so this
		// connection picks it up.
		initSslContext();   
		HttpsURLConnection https;
		URL url;
		try{

			url = new URL(mURL);   
			// openConnection only creates the object. The cast relies on the https scheme of the
			// URLs built from baseUrl.
			https = (HttpsURLConnection)url.openConnection();
			https.setConnectTimeout(connectTimeout);
			https.setReadTimeout(readTimeout);
			// The key is sent both as this header and in each caller's query string.
			https.setRequestProperty("appKey", TMapView.ApiKey);
			// Asks for XML, which every caller parses with a DocumentBuilder.
			https.setRequestProperty("Accept", "application/xml");
			return https;
		}
		catch(MalformedURLException e)
		{
			// A malformed URL gives null, which some callers check and others pass on to
			// getInputStream.
			return null;
		}
		catch(IOException e1)
		{
			return null;
		}
	}
	
	/**
	 * Like getHttps, but switches to POST and writes sMessage as the UTF-8 body before returning.
	 * The caller reads the reply later through getInputStream.
	 */
	private HttpsURLConnection postHttps(String mURL, int connectTimeout, int readTimeout, String sMessage)
	{
		HttpsURLConnection https;
		URL url;
		try{
			// Here initSslContext runs inside the try, before the URL is built.
			initSslContext();
			url = new URL(mURL);   
			https = (HttpsURLConnection)url.openConnection();
			https.setConnectTimeout(connectTimeout);
			https.setReadTimeout(readTimeout);
			https.setRequestProperty("appKey", TMapView.ApiKey);
			https.setRequestProperty("Accept", "application/xml");
			try {
				// The method must be set before any output is requested. A ProtocolException is
				// swallowed, leaving the default method in place.
				https.setRequestMethod("POST");
			} catch (ProtocolException e) {
			}
			
			// setDoOutput(true) is required before getOutputStream can be called.
			https.setDoInput(true);
			https.setDoOutput(true);
			
			OutputStream stream;
			try {
				// getOutputStream opens the connection. The body is encoded as UTF-8 bytes, and a
				// body such as "reqCoordType=WGS84GEO&startY=37.5" is plain ASCII.
				stream = https.getOutputStream();
				byte[] postData       = sMessage.getBytes("UTF-8");
				
		        stream.write( postData );  
				// Flushing and closing the stream completes the body before the connection is
				// returned.
				stream.flush();
				stream.close();
			} catch (IOException e) {
				// write failures surface when the response is read
			}	

			// The caller reads the status and reply from this connection.
			return https;
		}
		catch(MalformedURLException e)
		{
			return null;
		}
		catch(IOException e1)
		{
			return null;
		}

	}
	

	/**
	 * Builds a TLS context and installs its socket factory as the JVM-wide default. This affects
	 * every HttpsURLConnection created afterwards anywhere in the process, not only in this class,
	 * and it runs again on every request.
	 */
	private void initSslContext() { 
		// Use the platform's default certificate validation
		try { 
			// "TLS" asks the installed provider for its default TLS implementation.
			SSLContext sc = SSLContext.getInstance("TLS"); 
			// Null key and trust managers make the context use the provider's default managers,
			// with a fresh SecureRandom as the entropy source.
			sc.init(null, null, new SecureRandom()); 
			// Any failure above is swallowed and leaves the previous default factory in place.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
		} 
	}

	/**
	 * Posts a JSON route prediction request and returns the parsed XML reply, or null on any
	 * failure; it never throws checked exceptions. Start and destination names and coordinates and
	 * the prediction type come from sData, predictionTime is formatted as text, and non-empty
	 * wayPoints are added.
	 */
	public Document findTimeMachineCarPath(HashMap<String,String> sData, Date predictionTime, ArrayList<TMapPoint> wayPoints)
	{
		URL url;
		HttpsURLConnection https = null;
		try{
			initSslContext();
			StringBuilder sbFinalUrl = new StringBuilder();
			sbFinalUrl.append(baseUrl);
	    	sbFinalUrl.append("routes/prediction?version=1&appKey="+TMapView.ApiKey);
	    	// Coordinate types and the callback value travel in the query string, while the route
	    	// data goes in the JSON body.
	    	sbFinalUrl.append("&reqCoordType=WGS84GEO&resCoordType=WGS84GEO" + "&callback=application/xml");
			url = new URL(sbFinalUrl.toString());   
			https = (HttpsURLConnection)url.openConnection();
			https.setConnectTimeout(5000);
			https.setReadTimeout(5000);
			// The body is sent as JSON, but the Accept header asks for an XML reply.
			https.setRequestProperty("Content-Type", "application/json");
			https.setRequestProperty("Accept", "application/xml");
			https.setRequestProperty("appKey", TMapView.ApiKey);
			try {
				// A ProtocolException here makes the method return null at once.
				https.setRequestMethod("POST");
			} catch (ProtocolException e) {
				
				return null;
			}
			
			https.setDoInput(true);
			https.setDoOutput(true);
			

			
			// Reads every entry and picks values by substring match on the key, in the order of
			// the if chain, so a key such as "rStlat2" still fills rStlat. If several keys match
			// the same slot, the one iterated last wins, and HashMap iteration order is not
			// defined.
			Iterator<Map.Entry<String, String>> entries = sData.entrySet().iterator();
			
			String rStName = null;
			String rStlat = null;
			String rStlon = null;
			String rGoName = null;
			String rGolat = null;
			String rGolon = null;
			String type = null;
			
			while(entries.hasNext())
			{
				Map.Entry<String,String> entry = entries.next();
				// The first test that matches decides; a key containing both "rStName" and "type"
				// only fills rStName.
				if(entry.getKey().contains("rStName"))
				{
					rStName = entry.getValue();
				}
				else if(entry.getKey().contains("rStlat"))
				{
					rStlat = entry.getValue();
				}
				else if(entry.getKey().contains("rStlon"))
				{
					rStlon = entry.getValue();
				}
				else if(entry.getKey().contains("rGoName"))
				{
					rGoName = entry.getValue();
				}
				else if(entry.getKey().contains("rGolat"))
				{
					rGolat = entry.getValue();
				}
				else if(entry.getKey().contains("rGolon"))
				{
					rGolon = entry.getValue();
				}
				else if(entry.getKey().contains("type"))
				{
					// The match is case-sensitive, so a key "predictionType" does not match the
					// lowercase "type" test.
					type = entry.getValue();
				}
			}
			
			JSONStringer jstring;
			try {
				
				// addMap is a HashMap, so the order of its top-level keys in the JSON is
				// unspecified. The LinkedHashMaps below keep name, lat and lon in that order.
				Map<String, Object> addMap = new HashMap<String,Object>();
				Map<String, String> departure = new LinkedHashMap<String,String>();
				// Values never found in sData stay null and are written as JSON null by
				// toJSONValue.
				departure.put("name", rStName);
				departure.put("lat", rStlat);
				departure.put("lon", rStlon);
				Map<String, String> destination = new LinkedHashMap<String,String>();
				destination.put("name", rGoName);
				destination.put("lat", rGolat);
				destination.put("lon", rGolon);
				addMap.put("departure", departure);
				addMap.put("destination", destination);
				addMap.put("predictionType", type);
				// The pattern writes local date and time fields followed by a numeric offset
				// without a colon, such as +0900, using the default time zone and locale.
				addMap.put("predictionTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(predictionTime));
				
				// The wayPoints key is omitted when the list is null or empty.
				if((wayPoints != null) && (wayPoints.size() > 0))
				{
					// Builds {"wayPoint":[{"lon":...,"lat":...}, ...]} in list order.
					JSONArray jsonarr = new JSONArray();
					JSONObject jsonobj = new JSONObject();
					
					for(int i=0;i<wayPoints.size();i++)
					{
						JSONObject jobj = new JSONObject();
						jobj.put("lon", wayPoints.get(i).getLongitude());
						jobj.put("lat", wayPoints.get(i).getLatitude());
						jsonarr.put(jobj);
					}
					jsonobj.put("wayPoint", jsonarr);
					
					// A JSONObject is neither a Map nor a Collection, so toJSONValue hands it to
					// out.value, which writes it as nested JSON.
					addMap.put("wayPoints", jsonobj);
				}
				
			    // The result is {"routesInfo":{...}}, with every addMap entry nested under that
			    // single key.
			    jstring = new JSONStringer();  
			    jstring.object(); 
			    jstring.key( "routesInfo" );
			    toJSON(addMap, jstring);
			    jstring.endObject();
			    
			} catch (JSONException e) {
				
				// A JSON building error returns null before anything is sent.
				return null;
			}
			
			
			
			
			// Writing the body opens the connection. An IOException while writing returns null.
			OutputStream stream;
			try {
				stream = https.getOutputStream();
				// The JSON text is sent as UTF-8 bytes.
				byte[] postData       = jstring.toString().getBytes("UTF-8");
				
		        stream.write( postData );  
				stream.flush();
				stream.close();
			
			} catch (IOException e) {
				return null;
			}	
		}
		catch(MalformedURLException e)
		{
			// An invalid URL returns null.
			return null;
		}
		catch(IOException e1)
		{
			// Failure to open the connection returns null.
			return null;
		}
			
		
		// The reply is read only after the body was written successfully in the block above.
		try {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			
			Document doc = null;
			InputStream inputStream = null;
			InputStreamReader in = null;
			
			// getResponseCode reads the status line. Any status other than 200, including other
			// 2xx codes, returns null without parsing.
			if(https.getResponseCode()==HttpsURLConnection.HTTP_OK)
			{
				inputStream = https.getInputStream();
				in = new InputStreamReader(inputStream);
				// The reader uses the platform default charset, as in the other methods.
				doc = dBuilder.parse(new InputSource(in));
				if(inputStream!=null)
		    		MapUtils.closeStream(inputStream);
		    	MapUtils.closeStream(in);
		    	
		    	// Disconnects only after parsing; the Document lives in memory.
		    	https.disconnect();
		    	return doc;
			}
			else
			{
				return null;
			}
		} catch (SAXException e) {
			
			// A malformed XML reply returns null.
			return null;
		} catch (Exception e) {
			
			// Any other exception, such as an IO error while reading, returns null.
			return null;
		} 
		
	}

	/**
	 * Writes the map as a JSON object with one key per entry, in the map's iteration order. Keys
	 * go through String.valueOf, so a null key becomes "null".
	 */
	private void toJSON(Map<?, ?> map, JSONStringer out) throws JSONException 
	{ 
		out.object(); 
		for (Map.Entry<?, ?> e : map.entrySet()) 
		{ 
		out.key(String.valueOf(e.getKey())); 
		toJSONValue(e.getValue(), out); 
		} 
		out.endObject(); 


		} 

	/**
	 * Dispatches on the value's kind: null becomes JSON null, a Collection or Map recurses, an
	 * array is split by component type, and anything else goes to out.value.
	 */
	private void toJSONValue(Object value, JSONStringer out) throws JSONException 
	{ 
		if (value == null) { 
		out.value(null); 
		} else if (value instanceof Collection<?>) { 
		toJSON((Collection<?>) value, out); 
		} else if (value instanceof Map<?, ?>) { 
		toJSON((Map<?, ?>) value, out); 
		} else if (value.getClass().isArray()) { 
		// Primitive arrays are written element by element through the stringer's primitive
		// overloads.
		if (value.getClass().getComponentType().isPrimitive()) { 
		out.array(); 
		if (value instanceof byte[]) { 
		        // byte, short, int and char values widen to the long overload and float to the
		        // double overload, so the char 'A' is written as 65 rather than as a string.
		        for (byte v : (byte[]) value) out.value(v); 
		} else if (value instanceof short[]) { 
		for (short v : (short[]) value) out.value(v); 
		} else if (value instanceof int[]) { 
		for (int v : (int[]) value) out.value(v); 
		} else if (value instanceof float[]) { 
		for (float v : (float[]) value) out.value(v); 
		} else if (value instanceof double[]) { 
		for (double v : (double[]) value) out.value(v); 
		} else if (value instanceof char[]) { 
		for (char v : (char[]) value) out.value(v); 
		} else if (value instanceof boolean[]) { 
		     for (boolean v : (boolean[]) value) out.value(v); 
		} 
		out.endArray(); 
		} else { 
		// Object arrays recurse element by element through the Object[] overload.
		toJSON((Object[]) value, out); 
		} 
		} else { // handles booleans, numeric, String 
		// Strings, boxed numbers and booleans are written as JSON scalars, and other objects are
		// left to the stringer.
		out.value(value); 
		} 
	} 

	/**
	 * Each element goes through toJSONValue, so nested arrays, maps and collections recurse to any
	 * depth.
	 */
	private void toJSON(Object[] array, JSONStringer out) throws JSONException 
	{ 
		out.array(); 
		for (Object value : array) toJSONValue(value, out); 
		out.endArray(); 
	} 

	/**
	 * Elements are written in the collection's own iteration order.
	 */
	private void toJSON(Collection<?> collection, JSONStringer out) throws JSONException 
	{ 
		 	out.array(); 
			for (Object value : collection) toJSONValue(value, out); 
			out.endArray(); 
	} 

}
