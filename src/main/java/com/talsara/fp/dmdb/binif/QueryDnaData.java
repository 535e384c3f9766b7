/*
 * Plain holder for a DNA query: type, version, query duration, quantity and an int array of DNA
 * values. Its only logic is calculateSize, which gives the encoded length from the array length.
 */
package com.talsara.fp.dmdb.binif;

public class QueryDnaData {
	private int dnaType = -1;
	private int dnaVersion = -1;
	private int queryDuration = -1;
	private int dnaQuantity = -1;
	private int[] dnaData = null;
	
	/**
	 * Leaves every number at -1 and dnaData null, so calculateSize throws until setDnaData is
	 * called.
	 */
	public QueryDnaData() {
		
	}
	public QueryDnaData(int dnaType, int dnaVersion, int queryDuration, int dnaQuantity, int[] dnaData) {
		this.dnaType = dnaType;
		this.dnaVersion = dnaVersion;
		this.queryDuration = queryDuration;
		this.dnaQuantity = dnaQuantity;
		this.dnaData = dnaData;
	}
	
	public int getDnaType() {
		return dnaType;
	}
	public void setDnaType(int dnaType) {
		this.dnaType = dnaType;
	}
	public int getDnaVersion() {
		return dnaVersion;
	}
	public void setDnaVersion(int dnaVersion) {
		this.dnaVersion = dnaVersion;
	}
	public int getQueryDuration() {
		return queryDuration;
	}
	public void setQueryDuration(int queryDuration) {
		this.queryDuration = queryDuration;
	}
	public int getDnaQuantity() {
		return dnaQuantity;
	}
	public void setDnaQuantity(int dnaQuantity) {
		this.dnaQuantity = dnaQuantity;
	}
	public int[] getDnaData() {
		return dnaData;
	}
	public void setDnaData(int[] dnaData) {
		this.dnaData = dnaData;
	}
	
	/**
	 * 12 fixed bytes plus 4 per int: 10 ints give 52.
	 */
	public long calculateSize() {
		return (dnaData.length * 4) + 12;
	}
}
