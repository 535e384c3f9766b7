/*
 * Holds query fields as strings for a DNA request; the hash is kept in Base64 form.
 */
package com.talsara.dna.util;

import android.util.Base64;

/**
 * DNA query function을 위한 Request data 저장용 data object(DNA를 base64 encode한 정보)
 * 
 */
public class RequestData {
	private String sequense = null;
	private String resultLimit = null;
	private String queryType = null;
	private String dnaHash = null;

	public String getSequense() {
		return sequense;
	}

	public void setSequense(String p_sequense) {
		this.sequense = p_sequense;
	}

	public String getResultLimit() {
		return resultLimit;
	}

	public void setResultLimit(String p_resultLimit) {
		this.resultLimit = p_resultLimit;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String p_queryType) {
		this.queryType = p_queryType;
	}

	public String getDnaHash() {
		return dnaHash;
	}

	/**
	 * Null clears the hash; otherwise the bytes are encoded with NO_WRAP, so there are no line
	 * breaks, e.g. {0x01, 0x02, 0x03} becomes "AQID".
	 */
	public void setDnaHash(byte[] p_dnaHash) {
		if (p_dnaHash == null) {
			this.dnaHash = null;
			return;
		}
		this.dnaHash = Base64.encodeToString(p_dnaHash, Base64.NO_WRAP);
	}

}
