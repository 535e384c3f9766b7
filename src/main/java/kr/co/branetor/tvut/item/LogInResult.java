/*
 * Exposes a session id, a status and a message through getters only; the class itself never
 * assigns them.
 */
package kr.co.branetor.tvut.item;

/**
 * logon.do 응답 (Gson)
 */
public class LogInResult {
    private String tvutSessionId;
    private String status;
    private String message;

    public String getTvutSessionId() {
        return tvutSessionId;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
