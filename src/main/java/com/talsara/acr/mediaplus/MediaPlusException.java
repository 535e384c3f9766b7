/*
 * Wraps an MAErrCode value in a checked exception; the message comes from MAErrCode.getErrMsg, or
 * from the caller in the cause-taking constructor, and getMessage returns that stored text rather
 * than the superclass message.
 */
package com.talsara.acr.mediaplus;

import android.util.Log;

public class MediaPlusException extends Exception {
	private static final long serialVersionUID = -5947434474226726853L;
	private int errorCode = -1;
	private String errorMessage = null;

	public MediaPlusException(final int ErrorCode) {
		Log.e("Error", "Exception ErrorCode=[" + ErrorCode + "]");
		errorMessage = MAErrCode.getErrMsg(ErrorCode);
		errorCode = ErrorCode;

	}
	
	/**
	 * Appends msg straight after the looked-up text with no separator and logs nothing; an
	 * unmatched code contributes an empty string.
	 */
	public MediaPlusException(final int ErrorCode, final String msg) {
	
		errorMessage = MAErrCode.getErrMsg(ErrorCode);
		errorCode = ErrorCode;
		errorMessage += msg;
	}

	public MediaPlusException(final int ErrorCode, String message, Throwable cause) {
		super(message, cause);
		errorCode = ErrorCode;
		errorMessage = message;

	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		return errorMessage;
	}
}
