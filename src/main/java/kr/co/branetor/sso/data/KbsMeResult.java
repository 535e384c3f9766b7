/*
 * Carries the server's reply to the me request, parsed by Gson into a Result status and a Data
 * payload.
 */
package kr.co.branetor.sso.data;

public class KbsMeResult {
	
	private String Result;
	private String Data;
	
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}
	public String getData() {
		return Data;
	}
	public void setData(String data) {
		Data = data;
	}
	
	/**
	 * Only the exact string "T" counts as success; null or any other value is a failure.
	 */
	public boolean isSuccess(){
		return Result != null && "T".equals(Result);
	}
	
	public String toString(){
		StringBuffer buff = new StringBuffer();
		buff.append("Result").append(" = ").append(Result).append(", ")
			.append("Data").append(" = ").append(Data);
		return buff.toString();
	}
}
