package com.talsara.fp.audio.lib;

/**
 * This is class for exception.
 * 
 */
public class AudioDnaException extends Exception {
	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 6828350351504506149L;

	public AudioDnaException(Throwable t) {
		super(t);
	}

	public AudioDnaException(String msg) {
		super(msg);
	}
}
