/*
 * Process-wide static holders for SSO values, shared by any code that reads or writes them.
 */
package kr.co.branetor.sso.data;

public class SSOStat {
	
	public static String jsonString;
	public static String sFlag;
	public static String userId;
	public static String tokenId;
	public static String encstr;
	public static String name;
}
