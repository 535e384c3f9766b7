/*
 * Holds the login result that the SSO web page passes to the app. Gson fills it from that JSON by
 * field name. KbsSsoManager stores it as JSON for automatic login, and its token_id, user_id,
 * encstr and kbsvalue are read to build request URLs.
 */
package kr.co.branetor.sso.data;

public class KbsLogon {
	/**
	 * The field names double as JSON keys for Gson, so renaming user_id, token_id or any other
	 * field breaks both parsing and the stored copy.
	 */
	private String user_id;
	private String name;
	private String token_id;
	private String ttl;
	private String encstr;
	private String kbsvalue;
	private String s_flag;
	
	public String getTtl() {
		return ttl;
	}
	public void setTtl(String ttl) {
		this.ttl = ttl;
	}
	public String getS_flag() {
		return s_flag;
	}
	public void setS_flag(String s_flag) {
		this.s_flag = s_flag;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getToken_id() {
		return token_id;
	}
	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}
	public String getKbsvalue() {
		return kbsvalue;
	}
	public void setKbsvalue(String kbsvalue) {
		this.kbsvalue = kbsvalue;
	}

	public String getEncstr() {
		return encstr;
	}
	public void setEncstr(String encstr) {
		this.encstr = encstr;
	}
	
	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("s_flag").append(" = ").append(s_flag).append(", ")
			.append("user_id").append(" = ").append(user_id).append(", ")
			.append("name").append(" = ").append(name).append(", ")
			.append("token_id").append(" = ").append(token_id).append(", ")
			.append("encstr").append(" = ").append(encstr).append(", ")
			.append("kbsvalue").append(" = ").append(kbsvalue);
		return buff.toString();
	}
}
