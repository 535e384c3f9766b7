// Stand-in server part: the TVUT account API (api.service.example, app-server.example): getAppInfo.do (version record
// from data/appinfo.json), logon.do (a session per device uuid and user), checkUserInfo.do, secession.do,
// addPvCount.do, and the join page app.example/ws/amplaza/join.do (a form; its submit marks the session's user joined).
// A newer app version is a setting: -Dstub.appVersion=optional|mandatory, or AccountServer.setNewerVersion(...).
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AccountServer {
    private static final String[] API_HOSTS = {"api.service.example", "app-server.example"};

    private static final class User {
        String key;
        boolean joined;
        String nickname;
        final Map<String, Integer> pageViews = new HashMap<>();
    }

    /** null: the data file's version; "optional" or "mandatory": a version newer than the caller's. */
    private static volatile String newerVersion = System.getProperty("stub.appVersion");

    /** user key ("loginType:userId", or "device:uuid" when anonymous) -> user */
    private static final Map<String, User> users = new HashMap<>();
    /** session id -> user; "uuid|user key" -> session id */
    private static final Map<String, User> sessions = new HashMap<>();
    private static final Map<String, String> deviceSessions = new HashMap<>();

    private AccountServer() {}

    static void register() {
        for (String host : API_HOSTS) {
            StubServer.route(host, "/ws/interface/getAppInfo.do", AccountServer::appInfo);
            StubServer.route(host, "/ws/interface/logon.do", AccountServer::logon);
            StubServer.route(host, "/ws/amplaza/checkUserInfo.do", AccountServer::checkUserInfo);
            StubServer.route(host, "/ws/interface/secession.do", AccountServer::secession);
            StubServer.route(host, "/ws/interface/addPvCount.do", AccountServer::addPvCount);
        }
        StubServer.route("app.example", "/ws/amplaza/join.do", AccountServer::join);
    }

    /** For tests and the start command: null, "optional" or "mandatory". */
    public static void setNewerVersion(String kind) {
        newerVersion = kind;
    }

    /** Page views counted for the user of that session on that day (yyyyMMdd). */
    public static synchronized int pageViews(String sessionId, String date) {
        User u = sessions.get(sessionId);
        return u == null ? 0 : u.pageViews.getOrDefault(date, 0);
    }

    // ---- getAppInfo.do ----

    private static void appInfo(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        if (!"android".equals(q.get("os"))) {
            StubServer.send(ex, 400, "application/json", "{\"error\":\"unknown os\"}");
            return;
        }
        JsonObject info = JsonParser.parseString(StubServer.data("appinfo.json")).getAsJsonObject();
        String kind = newerVersion;
        if (kind != null && !kind.isEmpty()) {
            JsonObject v = info.getAsJsonObject("androidVersion");
            String base = q.getOrDefault("current", v.get("version").getAsString());
            String[] p = base.split("\\.");
            v.addProperty("version", p[0] + "." + p[1] + "." + (Integer.parseInt(p[2]) + 1));
            v.addProperty("versionSeq", String.valueOf(v.get("versionSeq").getAsInt() + 1));
            v.addProperty("mandatory", String.valueOf("mandatory".equals(kind)));
        }
        StubServer.json(ex, info);
    }

    // ---- logon.do, checkUserInfo.do, secession.do ----

    private static synchronized void logon(HttpExchange ex) throws IOException {
        JsonObject req = jsonBody(ex);
        JsonObject res = new JsonObject();
        JsonObject dev = req == null ? null : req.getAsJsonObject("devInfo");
        String uuid = dev == null || !dev.has("uuid") ? null : dev.get("uuid").getAsString();
        if (uuid == null || !"LOGIN".equals(string(req, "method"))) {
            res.addProperty("status", "1");
            res.addProperty("message", "devInfo.uuid and method LOGIN are required");
            StubServer.json(ex, res);
            return;
        }
        JsonObject info = req.getAsJsonObject("userInfo");
        String key = info == null ? "device:" + uuid : string(info, "loginType") + ":" + string(info, "userId");
        User user = users.get(key);
        if (user == null) {
            user = new User();
            user.key = key;
            users.put(key, user);
        }
        String sid = deviceSessions.get(uuid + "|" + key);
        if (sid == null || sessions.get(sid) != user) {
            sid = UUID.randomUUID().toString().replace("-", "");
            deviceSessions.put(uuid + "|" + key, sid);
            sessions.put(sid, user);
        }
        res.addProperty("tvutSessionId", sid);
        res.addProperty("status", "0");
        res.addProperty("message", user.joined ? "welcome back" : "new user");
        StubServer.json(ex, res);
    }

    private static synchronized void checkUserInfo(HttpExchange ex) throws IOException {
        User user = sessions.get(StubServer.query(ex).get("tvutSessionId"));
        JsonObject res = new JsonObject();
        res.addProperty("saved", user != null && user.joined);
        StubServer.json(ex, res);
    }

    private static synchronized void secession(HttpExchange ex) throws IOException {
        JsonObject req = jsonBody(ex);
        String sid = req == null ? null : string(req, "tvutSessionId");
        User user = sessions.get(sid);
        JsonObject res = new JsonObject();
        res.addProperty("tvutSessionId", sid);
        if (user == null) {
            res.addProperty("result", "E");
        } else {
            users.remove(user.key);
            sessions.values().removeIf(u -> u == user);
            res.addProperty("result", "Y");
        }
        StubServer.json(ex, res);
    }

    // ---- addPvCount.do (HttpRequestor may send its GET as a POST with an empty body) ----

    private static synchronized void addPvCount(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        User user = sessions.get(q.get("tvutSessionId"));
        String date = q.getOrDefault("pvDate", "");
        String status;
        String message;
        int count;
        try {
            count = Integer.parseInt(q.getOrDefault("pvCount", ""));
        } catch (NumberFormatException e) {
            count = -1;
        }
        if (user == null) {
            status = "1";
            message = "unknown session";
        } else if (count < 0 || !date.matches("\\d{8}")) {
            status = "2";
            message = "invalid pvCount or pvDate";
        } else {
            user.pageViews.merge(date, count, Integer::sum);
            status = "0";
            message = "success";
        }
        JsonObject res = new JsonObject();
        res.addProperty("status", status);
        res.addProperty("message", message);
        StubServer.send(ex, 200, "application/json", res + "\n");
    }

    // ---- join page ----

    private static synchronized void join(HttpExchange ex) throws IOException {
        boolean ko = !"for".equals(StubServer.query(ex).get("userType"));
        String sid = StubServer.cookie(ex, "tvutSessionId");
        User user = sessions.get(sid);
        if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = StubServer.params(StubServer.body(ex));
            String nickname = form.getOrDefault("nickname", "").trim();
            if (user != null && !nickname.isEmpty() && form.containsKey("agree")) {
                user.joined = true;
                user.nickname = nickname;
            }
        }
        String body;
        if (user == null) {
            body = ko ? "<p>로그인 정보가 없습니다. 앱을 다시 시작해 주세요.</p>"
                    : "<p>No session. Please restart the app.</p>";
        } else if (user.joined) {
            body = (ko ? "<p>가입이 완료되었습니다. " : "<p>You have joined, ") + StubServer.escape(user.nickname) + "</p>";
        } else {
            body = "<form method=\"post\" action=\"/ws/amplaza/join.do?userType=" + (ko ? "ko" : "for") + "\">"
                    + "<p>" + (ko ? "닉네임" : "Nickname") + " <input name=\"nickname\"></p>"
                    + "<p><label><input type=\"checkbox\" name=\"agree\" value=\"Y\"> "
                    + (ko ? "회원 약관에 동의합니다" : "I agree to the member terms") + "</label></p>"
                    + "<p><input type=\"submit\" value=\"" + (ko ? "가입하기" : "Join") + "\"></p></form>";
        }
        StubServer.page(ex, ko ? "회원 가입" : "Join", body);
    }

    // ---- helpers ----

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        try {
            JsonElement e = JsonParser.parseString(StubServer.body(ex));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
