/*
 * Lists the error codes the SSO server can send back and pairs each code string with a Korean
 * description. parseKbsError in KbsSsoManager turns a received message into one of these constants
 * by matching errorCode exactly.
 */
package kr.co.branetor.sso.data;

public enum KbsError {
	EMPTY_USER_ID("user_id empty", "user_id 인자값 없음"),
	EMPTY_SVCCODE("svccode empty", "svccode 인자값 없음"),
	INVALID_SVCCODE("invalid svccode", "svccode 값 검색실패"),
	EMPTY_TOKEN_ID("token_id empty", "token_id 인자값 없음"),
	EMPTY_ENCSTR("encstr empty", "encstr 인자값 없음"),
	INVALID_SVCCODE_2("invalid svccode 2", "encstr내 svccode 값 오류"),
	INVALID_USER_ID_2("invalid user_id 2", "encstr내 user_id 값 오류"),
	NOT_FOUND_USER("Invalid User", "user_id 검색 실패"),
	INVALID_AUTOLOGIN_TIME("invalid autologon time", "비밀번호가 갱신됨"),
	NOT_FOUND_TOKEN_ID("not found token value", "token_id 검색 실패"),
	EMPTY_TOKEN_ID_3("parameter not valid", "token_id 인자값 없음"),
	EMPTY_TOKEN_ID_2("parameter not valid 2", "token_id 인자값 없음"),
	FAILED_TO_LOGOUT("logout fail", "내부 logout 실패"),
	INVALID_TOKEN_ID("invalid Token values", "token 정보 오류"),
	EMPTY_GEN_TYPE("gentype empty", "gentype 인자값 없음"),
	EMPTY_ONETIME_ID("onetime_id not valid", "onetime_id 인자값 없음"),
	EMPTY_FROM_URL("web type is require from_url", "web type의 경우 from_url 인자값 없음"),
	INTERNAL_ERROR("Internal fail", "내부 오류"),
	EMPTY_TOKEN_ID_4("token_id not valid", "token_id 인자값 없음");
	
	private final String errorCode;
	private final String description;
	/**
	 * This is mutable, unlike the other fields. Each constant is a single shared instance, so a
	 * value set here is seen by every holder of that constant until it is set again.
	 */
	private String errorValue;
	
	private KbsError(String errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public String getDescription() {
		return description;
	}

	public String getErrorValue() {
		return errorValue;
	}

	public void setErrorValue(String errorValue) {
		this.errorValue = errorValue;
	}
}
