package com.talsara.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * Http Request 수행 기능을 제공함
 * 
 */
public class HttpRequestor {
	/**
	 * Http Method 종류
	 *
	 */
	public enum HttpMethod {
		GET, POST
	};
	
	/**
	 * Protocol 종류
	 *
	 */
	public enum HttpProtocol {
		HTTP, HTTPS, UNKNOWN;
		
		/**
		 * 암호화 프로토콜 여부 확인
		 * 
		 * @param strProtocol
		 * @return
		 */
		public static boolean isSecureProtocol(String strProtocol){
			return strProtocol.toUpperCase().startsWith(HTTPS.name());
		}
	}

	private static final String	TAG		= "HttpRequestor";

	/**
	 * Replaced on each request() call and released only by disconnect().
	 */
	private HttpURLConnection	connection;

	/**
	 * Http method 종류
	 */
	private HttpMethod method = HttpMethod.GET;

	/**
	 * Http URL
	 */
	private String strUrl = null;
	
	/**
	 * Requset 헤더
	 */
	private Map<String, String> requestHeader = new HashMap<String, String>();
	
	/**
	 * Request 바디를 전송 시 사용하는 바이트 데이터 배열
	 */
	private byte[] requestData = null;
	
	/**
	 * 응답 상태 코드
	 */
	private int statusCode = HttpURLConnection.HTTP_OK;
	
	/**
	 * 응답 바디를 저장하는 바이트 데이터 배열
	 */
	private byte[] responseBody = null;
	
	/**
	 * 응답 헤더
	 */
	private Map<String, List<String>> responseHeader;

	/**
	 * URL 인코딩시 변환하려는 인코딩 방식
	 */
	private String urlEncodingCharacter = "utf-8";

	/**
	 * Fields are assigned before validation. A null URL throws NullPointerException from the
	 * constructor.
	 */
	private void init(String strUrl, HttpMethod method) {
		this.strUrl = strUrl;
		this.method = method;

		if (strUrl == null) {
			throw new NullPointerException("request url is null");
		}

		// The enum has only GET and POST, so in practice only a null method reaches this
		// IllegalArgumentException.
		if (method != HttpMethod.GET && method != HttpMethod.POST) {
			throw new IllegalArgumentException("invalid http method. [" + method + "]");
		}
	}

	/**
	 * 생성자
	 * 
	 * @param url 수행할 Http URL
	 * @param method 수행할 Http Method
	 */
	public HttpRequestor(String url, HttpMethod method) {
		
		init(url, method);
	}

	/**
	 * Http Request 수행
	 * 
	 * @return Http 상태 코드. HttpURLConnection에 정의된 코드값을 참조
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public int request() throws UnknownHostException, IOException {
		// A malformed URL throws MalformedURLException, which is an IOException.
		String protocol = new URL(strUrl).getProtocol();

		HttpProtocol httpProtocol = HttpProtocol.UNKNOWN;

		// 프로토콜 정책
		if (HttpProtocol.isSecureProtocol(protocol)) {
			httpProtocol = HttpProtocol.HTTPS;
		} else {
			httpProtocol = HttpProtocol.HTTP;
		}

		URL url = null;
		switch (httpProtocol) {
		case HTTP:
		{
			url = new URL(strUrl);
			connection = (HttpURLConnection) url.openConnection();
			break;
		}
			
		case HTTPS:
		{		
			url = new URL(strUrl);
			connection = (HttpsURLConnection)url.openConnection();
			break;
		}
		}

		try {
			connection.setRequestMethod(method.name());
			connection.setDoInput(true);
			connection.setDoOutput(true);

			Set<String> keys = requestHeader.keySet();
			for (String key : keys) {
				// One value per header name: a repeated addHeader for the same key replaces the
				// earlier value.
				connection.addRequestProperty(key, requestHeader.get(key));
			}

			// Only the connect phase is limited to 20 seconds. The read timeout keeps the
			// connection's default.
			connection.setConnectTimeout(1000 * 20);

			if (requestData != null) {
				OutputStream out = connection.getOutputStream();

				out.write(requestData);
				out.flush();
				out.close();
			}

			// This call sends the request and blocks until the status line arrives.
			statusCode = connection.getResponseCode();
			
			urlEncodingCharacter = connection.getContentEncoding();
			
			// Every status except 200, including other 2xx codes, reads the error stream. Response
			// headers are stored only for 200, so after any other status getResponseHeader still
			// returns null or the previous call's headers.
			if (statusCode != HttpURLConnection.HTTP_OK) {
				responseBody = getResponseBody(connection.getErrorStream());
			} else {
				responseHeader = connection.getHeaderFields();
				
				responseBody = getResponseBody(connection.getInputStream());
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			// Rethrown after logging. statusCode and responseBody keep their values from any
			// earlier call.
			throw e;
		}

		return statusCode;
	}

	/**
	 * Request Body 전송을 위한 바이트 배열 설정
	 * @param data
	 */
	public void setRequestData(byte[] data) {
		requestData = data;
	}

	/**
	 * Http URL 반환
	 * @return
	 */
	public String getUrl() {
		return strUrl;
	}

	/**
	 * Http Status Code 반환
	 * @return
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getResponseBody() {
		return responseBody;
	}
	
	public Map<String, List<String>> getResponseHeader() {
		return responseHeader;
	}

	/**
	 * 설정 요청 헤더 추가
	 */
	public void addHeader(String key, String value) {
		requestHeader.put(key, value);
	}

	/**
	 * URL 인코딩시 변환되는 인코딩 유형 반환
	 * @return
	 */
	public String getUrlEncodingCharacter() {
		return urlEncodingCharacter;
	}

	/**
	 * URL 인코딩시 사용하는 인코딩 유형 설정
	 * @param urlEncodingCharacter
	 */
	public void setUrlEncodingCharacter(String urlEncodingCharacter) {
		this.urlEncodingCharacter = urlEncodingCharacter;
	}
	
	private void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void disconnect() {
		try
    	{
			// Does nothing if request() has not opened a connection yet.
			if ( connection != null ) {
				connection.disconnect();
			}
    	}
		catch(Exception e)
    	{
    		e.printStackTrace();	
    	}
	}
	
	/**
	 * Description : InputStream의 Response Body Data를 Byte형식 배열로 Return
	 * @param is
	 * @return byte Array
	 * @throws IOException 
	 */
	private byte[] getResponseBody(InputStream is) throws IOException{
		int	len = -1;
		
		byte[] body;

		// With no stream the body is null, not an empty array.
		if (is == null) return null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Reads in 8 KB chunks but holds the whole body in memory.
		byte[] arr = new byte[1024 * 8];

		try {
			while( (len = is.read(arr)) != -1 ){
				bos.write(arr, 0, len);
			}
			body = bos.toByteArray();
		}
		finally {
			// The stream is closed even when reading fails.
			close(is);
		}

		return body;
	}
}
