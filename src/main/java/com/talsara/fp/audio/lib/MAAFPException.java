package com.talsara.fp.audio.lib;

/**
 * 이 클래스는 오류 코드 처리를 위해 구현한 오류 Exception 클래스입니다.
 * 
 */
public class MAAFPException extends Exception {
	/**
	 * Default serial version UID
	 */
	private static final long serialVersionUID = 5045297163052787917L;
	
	private String errorMessage = null;
	private int errorCode = 0;
	
	public MAAFPException (int errCode) {
		errorMessage = MAWMFPErrCode.getErrMsg(errCode);
		errorCode = errCode;
	}

	public MAAFPException (int err, String str) {
		this.errorMessage = MAWMFPErrCode.getErrMsg(err);
		this.errorCode = err;
		
		this.errorMessage += str;
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}
	
	@Override
	public String getMessage() {
		return errorMessage;
	}
}
