package com.talsara.dna;

/**
 * DNA response 의 이벤트
 */
public class DNAEvent {
	/**
	 * There is no setter here. The value is read only through getEventName.
	 */
	private String eventName;

	public String getEventName() {
		return eventName;
	}
}
