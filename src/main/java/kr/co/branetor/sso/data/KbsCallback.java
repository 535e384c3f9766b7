/*
 * Exposes one string through a getter; toString prints it after the label value and an equals
 * sign.
 */
package kr.co.branetor.sso.data;

public class KbsCallback {
	private String value;

	public String getValue() {
		return value;
	}

	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("value").append(" = ").append(value);
		return buff.toString();
	}
}
