/*
 * Exposes a single string field through a getter; nothing here assigns it.
 */
package kr.co.branetor.sso.data;

public class KbsOneTimeCode {
	private String onetime_id;

	public String getOnetime_id() {
		return onetime_id;
	}
}
