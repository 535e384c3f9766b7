/*
 * Checked exception that pairs a message and optional cause with a GeneralErrorCode value, plus a
 * destination system name that stays null until a caller sets it.
 */
package com.talsara.lib;

public class MAException extends Exception {
	
	private static final long serialVersionUID = 9155245724826032178L;
	
	private int errorCode = -1;
	private String destinationSystem = null;

	public MAException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public MAException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public String getDestinationSystem() {
		return destinationSystem;
	}

	public void setDestinationSystem(String destinationSystem) {
		this.destinationSystem = destinationSystem;
	}

}
