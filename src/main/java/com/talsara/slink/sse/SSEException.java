/*
 * Checked exception that carries an integer error code along with the usual message and cause;
 * NOT_SSE_PAGE and PARSING_ERROR are the codes it defines.
 */
package com.talsara.slink.sse;

/**
 * @brief Exception
 * 
 */
public class SSEException extends Exception
{
	private static final long serialVersionUID = -2372778214768372449L;
	
	/** SSE Page가 아닐 경우 */
	public static final int NOT_SSE_PAGE = 1000;
	/** 이벤트 파싱 중 에러 */
	public static final int PARSING_ERROR = 1001;
	
	/**
	 * Every constructor assigns it, so the default -1 is never returned.
	 */
	private int errorCode = -1;
	public int getErrorCode()
	{
		return errorCode;
	}
	
	public SSEException(int error, String detailMessage)
	{
		super(detailMessage);
		errorCode = error;
	}
	public SSEException(int error, Throwable throwable)
	{
		super(throwable);
		errorCode = error;
	}
	public SSEException(int error, Throwable throwable, String detailMessage)
	{
		super(detailMessage, throwable);
		errorCode = error;
	}
}
