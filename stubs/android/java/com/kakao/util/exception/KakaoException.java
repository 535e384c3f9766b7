// Stand-in for the Kakao SDK (not served): the failure ISessionCallback.onSessionOpenFailed receives.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
}
