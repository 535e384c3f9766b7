package com.talsara.acr.mediaplus;

import com.talsara.fp.dmdb.binif.MatchingRequest;
import com.talsara.fp.dmdb.binif.QueryDnaData;
import com.talsara.lib.MAException;

import java.io.ByteArrayOutputStream;

/**
 * 추출한 DNA 의 메시지: MDBI matching 요청 box (source = OS 이름, destination = OS 버전).
 */
public class DNAMessageManager extends MatchingRequest {

	private static final int DNA_VERSION = 1;

	public DNAMessageManager(int dnaTypeQty, String osName, String osVersion) throws MAException {
		super(osName, osVersion, null, dnaTypeQty);
	}

	/** dnaType 2 (MDNA): (time, value) 쌍 count 개, 0 (PDNA): 값 count 개 */
	public void AddSDna(int durationMs, int count, int[] dna, int dnaType) {
		// Every entry is tagged with DNA_VERSION 1. durationMs, count and dna are passed through
		// unchanged.
		addQueryDnaData(new QueryDnaData(dnaType, DNA_VERSION, durationMs, count, dna));
	}

	/**
	 * Serializes the whole box, including all DNA added so far, into a new array.
	 */
	public byte[] getByteMessage() throws MAException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeBox(out);
		return out.toByteArray();
	}
}
