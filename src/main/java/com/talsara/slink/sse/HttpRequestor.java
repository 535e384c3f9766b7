/*
 * Performs one blocking HTTP GET or POST to a fixed URL and keeps the outcome in fields for the
 * getters. A caller constructs it with a URL and method, may add headers and a POST body, and then
 * calls request(). request() opens the connection, applies the headers, writes the body, reads the
 * status and, only on 200, buffers the whole response in memory. getStatusCode and getResponseBody
 * then report that result; the body is set only when the status was 200.
 */
package com.talsara.slink.sse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpRequestor {

	/** method get */
	public final static int HTTP_GET = 0;
	/** method post */
	public final static int HTTP_POST = 1;

	private String _url = null;
	private List<StrHeader> addStrHeader = new ArrayList<StrHeader>();
	/**
	 * Starts as 200, so getStatusCode reports OK before any request has been made.
	 */
	private int statusCode = HttpURLConnection.HTTP_OK;
	private byte[] responseBody = null;

	/**
	 * Only HTTP_GET or HTTP_POST; init throws IllegalArgumentException for any other value and
	 * NullPointerException for a null URL.
	 */
	private int method = HTTP_GET;

	private byte[] requestData = null;

	private String urlEncodingCharacter = "utf-8";

	public HttpRequestor(String url, int method) {
		init(url, method);
	}

	private void init(String url, int method) {
		this._url = url;
		this.method = method;

		if (null == url) {
			throw new NullPointerException("request _url is null");
		}

		if (method != HTTP_GET && method != HTTP_POST) {
			throw new IllegalArgumentException("invalid http method. [" + method + "]");
		}
	}

	/**
	 * request통신 초기 data를 값들을 이용하여 통신준비를 하고 서버로 요청을 보낸뒤 응답에 따른 결과를 얻는다.
	 * 
	 * @return status code
	 * @throws IOException
	 *             IO에러가 발생되면 던지도록 한다.
	 */
	public int request() throws IOException {

		URL url = new URL(_url);
		HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

		InputStream is = null;
		try {

			/* Request Header 정보 Setting */
			if (method == HTTP_GET) {
				urlConnection.setRequestMethod("GET");
			} else {
				urlConnection.setRequestMethod("POST");
			}
			for (int i = 0; i < addStrHeader.size(); i++) {
				urlConnection.setRequestProperty(addStrHeader.get(i).getName(),addStrHeader.get(i).getValue());
			}
			// A body is written only for POST with data set. A GET ignores any request data, and a
			// POST without data sends no body.
			if (method == HTTP_POST && requestData != null) {
				urlConnection.setDoOutput(true);
				OutputStream os = urlConnection.getOutputStream();
				try {
					os.write(requestData);
				} finally {
					os.close();
				}
			}

			urlConnection.getResponseCode();
			statusCode = urlConnection.getResponseCode();

			/* Response */
			if (statusCode == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				is = urlConnection.getInputStream();
				try {
					// Reads in 8 KB chunks until read returns -1, gathering the whole body in
					// memory before storing it.
					byte[] buf = new byte[1024 * 8];
					int readLen = 0;
					while (-1 != (readLen = is.read(buf))) {
						bos.write(buf, 0, readLen);
					}
					this.responseBody = bos.toByteArray();
				} finally {
					close(is);
				}
			}
		} finally {
			// Runs in finally, so the connection is disconnected even when writing the body or
			// reading the response throws.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return statusCode;
	}

	/**
	 * request data를 입력한다.
	 * 
	 * @param reqData
	 */
	public void setRequestData(byte[] reqData) {
		this.requestData = reqData;
	}

	/**
	 * Http Response Status Code
	 * 
	 * @return status code
	 */
	public int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * Http Response body
	 * 
	 * @return byte array
	 */
	public byte[] getResponseBody() {
		return responseBody;
	}

	/**
	 * header값을 추가한다.
	 * 
	 * @param key
	 *            : add header에 name
	 * @param value
	 *            : add header에 value
	 */
	public void addHeader(String key, String value) {
		addStrHeader.add(new StrHeader(key, value));
	}

	/**
	 * Name/value pair kept in insertion order. request() applies the pairs with
	 * setRequestProperty, so a repeated name replaces the earlier value.
	 */
	private class StrHeader {
		private String name = null;
		private String value = null;

		public StrHeader(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * open된 is를 닫는다.
	 * 
	 * @param is
	 */
	private void close(InputStream is) {
		// A failure to close is printed and swallowed, so it cannot replace the result or an
		// exception already in flight.
		if (null != is) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
