/*
 * Extends the base error table with two audio-input codes and their messages.
 */
package com.talsara.fp.audio.lib;

/**
 * 이 클래스는 오류 코드 클래스입니다.
 *
 */
public class MAAFPErrCode extends MAWMFPErrCode {
	public static final int SI_ERR_SYSTEM_ERROR = 0x80048000;		// 시스템 콜 오류(일반)
	public static final int SI_ERR_RECORDER_NOT_AVAILABLE = 0x80048001;

	public String codeToMessage(int error) {
		// The base table returns an empty string for codes it lacks; only then are the local codes
		// tried, and any other code gets the unknown-error text.
		String errMsg = getErrMsg(error);

		if (!errMsg.equals("")) {
			return errMsg;
		}
		
		String msg;
		switch (error)
        {
	        case SI_ERR_SYSTEM_ERROR: 		    msg = "시스템 콜 오류 발생";   break;
	        case SI_ERR_RECORDER_NOT_AVAILABLE: msg = "오디오 입력 장치가 다른 프로세스에 의해 이미 사용 중입니다."; break;
	        default:								msg = "알 수 없는 에러 발생"; break;
        }

	    return msg;
	}
}
