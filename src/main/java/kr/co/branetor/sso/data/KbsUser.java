/*
 * Describes a signed-in user, parsed by Gson from server JSON keyed by field name. KbsSsoManager
 * keeps one instance in memory and judges its token lifetime from login_time and expire_time. Its
 * token_id can also feed requestOneTimeGet.
 */
package kr.co.branetor.sso.data;

public class KbsUser {
	private String uid;
	private String user_id;
	private String name;
	private String email;
	private String sex;
	private String uborn;
	private String pwd_utime;
	private String upower;
	private String status;
	private String s_flag;
	/**
	 * isTokenExpire reads this as a whole number of seconds; a non-numeric value makes that check
	 * fall back to returning true.
	 */
	private String expire_time;
	private String token_id;
	/**
	 * This must follow the yyyyMMddHHmmss pattern used by isTokenExpire; text it cannot parse
	 * makes that check fall back to returning true.
	 */
	private String login_time;
	private String encstr;
	
	public String getEncstr() {
		return encstr;
	}
	public void setEncstr(String encstr) {
		this.encstr = encstr;
	}
	public String getLogin_time() {
		return login_time;
	}
	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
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
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getUborn() {
		return uborn;
	}
	public void setUborn(String uborn) {
		this.uborn = uborn;
	}
	public String getPwd_utime() {
		return pwd_utime;
	}
	public void setPwd_utime(String pwd_utime) {
		this.pwd_utime = pwd_utime;
	}
	public String getUpower() {
		return upower;
	}
	public void setUpower(String upower) {
		this.upower = upower;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getS_flag() {
		return s_flag;
	}
	public void setS_flag(String s_flag) {
		this.s_flag = s_flag;
	}
	public String getExpire_time() {
		return expire_time;
	}
	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
	public String getToken_id() {
		return token_id;
	}
	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}
}
