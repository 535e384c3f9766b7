/*
 * Holds one key and value from a key:value header entry, set once in the constructor.
 */
package com.talsara.lib.maif;

/**
 * 텍스트 헤더의 "key:value" 한 항목
 */
public class KeyValue {
	private String key;
	private String value;

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
