/*
 * Holds the body of a contentInfo.do response: a retry value, message, timestamp, method, server,
 * status, a manual-info block and TVUT mapping data. Fields are filled through setters by the code
 * that builds the body. ManualInfo is a nested holder for the manual entry's id, name, type, url,
 * imegeName and a JSON string.
 */
package com.talsara.slink.sse.vo;

import kr.co.branetor.tvut.item.TVUTMappingData;

/**
 * contentInfo.do 응답의 Body
 */
public class SSEDataBody {
	public static final int DEF_RETRY_TIME = 3000;

	/**
	 * Starts at DEF_RETRY_TIME (3000); the class has a getter for it but no setter.
	 */
	private int retry = DEF_RETRY_TIME;
	private String message;
	private String timestamp;
	private String method;
	private String server;
	private String status;
	private ManualInfo manualInfo;
	private TVUTMappingData mappingData;

	public int getRetry() {
		return retry;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ManualInfo getManualInfo() {
		return manualInfo;
	}

	public void setManualInfo(ManualInfo manualInfo) {
		this.manualInfo = manualInfo;
	}

	public TVUTMappingData getMappingData() {
		return mappingData;
	}

	public void setMappingData(TVUTMappingData mappingData) {
		this.mappingData = mappingData;
	}

	/**
	 * Static nested class, so its instances need no enclosing SSEDataBody.
	 */
	public static class ManualInfo {
		private String id;
		private String name;
		private String type;
		private String url;
		private String imegeName;
		private String jsonString;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getImegeName() {
			return imegeName;
		}

		public void setImegeName(String imegeName) {
			this.imegeName = imegeName;
		}

		public String getJsonString() {
			return jsonString;
		}

		public void setJsonString(String jsonString) {
			this.jsonString = jsonString;
		}
	}
}
