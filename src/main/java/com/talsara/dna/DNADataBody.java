/*
 * Holds the parsed body of a DNA response: a retry interval and the events in the order they were
 * added.
 */
package com.talsara.dna;

import java.util.ArrayList;
import java.util.List;

/**
 * DNA response의 Body
 */
public class DNADataBody {
	public static final int DEF_RETRY_TIME			= 3000;
	
	/**
	 * Keeps the 3000 default until setRetry is called.
	 */
	private int retry								= DEF_RETRY_TIME;
	
	private List<DNAEvent> eventList				= new ArrayList<DNAEvent>();
	

	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	/**
	 * Returns the live list, so changes by the caller alter this body.
	 */
	public List<DNAEvent> getEventList() {
		return eventList;
	}
	
	public void addEvent (DNAEvent dnaEvent) {
		eventList.add(dnaEvent);
	}
		
	/**
	 * Linear scan that returns the first event whose name matches, or null if none does; a null
	 * eventName throws from equals.
	 */
	public DNAEvent getEvent(String eventName) 
	{
		DNAEvent event = null;
		
		for (int i = 0;  i < eventList.size(); i++) 
		{
			event = eventList.get(i);
			
			if (eventName.equals(event.getEventName()))
				return event;
		}
		
		return null;
	}
	
	@Override
	public String toString(){
		StringBuffer retBuffer = new StringBuffer();
		
		retBuffer.append("retry: [" + retry + "]\n");
		
		for (int i = 0; i < eventList.size(); i++) {
			retBuffer.append(eventList.get(i).toString());
		}
		
		return retBuffer.toString();
	}
}
