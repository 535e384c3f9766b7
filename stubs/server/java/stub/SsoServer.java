// Stand-in server part: KBS SSO. The token API KbsSsoNetworkManager calls (sso.broadcaster.example/api/token/*.php:
// autologon, onetime_get, check, logout, me, onetime_check (app and web), refresh), answering
// {"Result":"T","Data":"<json string>"} or {"Result":"F","Data":"<error code>"}, and the app login page
// (sso-server.example/SSO/KBSApp/AppLogon.php): a form whose result page calls kbsapplogon.ssoLogonok(json) or
// kbsapplogon.ssoCallback(json). Members and service codes come from data/kbs_sso.json; tokens, one-time codes and
// auto-login strings are kept in memory.
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import kr.calsania.and.common.AESUtil;

final class SsoServer {
    private static final String API_HOST = "sso.broadcaster.example";
    private static final String WEB_HOST = "sso-server.example";

    private static final class Member {
        JsonObject profile;
        String password;
        String encstr;
    }

    private static final class Token {
        String id, svccode, kbsvalue;
        Member member;
        long loginTime;
    }

    private static final Map<String, Member> members = new LinkedHashMap<>();
    private static final Map<String, Boolean> services = new HashMap<>();
    private static long ttl;
    private static final Map<String, Token> tokens = new HashMap<>();
    /** one-time id -> token */
    private static final Map<String, Token> oneTimes = new HashMap<>();

    private SsoServer() {}

    static void register() {
        try {
            seed();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route(API_HOST, "/api/token/", SsoServer::api);
        StubServer.route(WEB_HOST, "/SSO/KBSApp/AppLogon.php", SsoServer::logonPage);
        StubServer.route(WEB_HOST, "/SSO/Join.php", ex -> StubServer.page(ex, "KBS 회원가입", "<p>KBS 회원가입은 KBS 홈페이지에서 할 수 있습니다.</p>"));
    }

    private static synchronized void seed() throws IOException {
        if (!members.isEmpty()) return;
        JsonObject data = JsonParser.parseString(StubServer.data("kbs_sso.json")).getAsJsonObject();
        for (JsonElement s : data.getAsJsonArray("services")) services.put(s.getAsString(), true);
        ttl = data.get("ttl").getAsLong();
        for (JsonElement e : data.getAsJsonArray("members")) {
            Member m = new Member();
            m.profile = e.getAsJsonObject().deepCopy();
            m.password = m.profile.remove("password").getAsString();
            members.put(m.profile.get("user_id").getAsString(), m);
        }
    }

    // ---- token API ----

    private static synchronized void api(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring("/api/token/".length());
        Map<String, String> q = StubServer.query(ex);
        String svccode = q.getOrDefault("svccode", "");
        if (svccode.isEmpty()) {
            fail(ex, "svccode empty");
            return;
        }
        if (!services.containsKey(svccode)) {
            fail(ex, "invalid svccode");
            return;
        }
        switch (call) {
            case "autologon.php": autologon(ex, q, svccode); break;
            case "onetime_get.php": oneTimeGet(ex, q); break;
            case "check.php": check(ex, q); break;
            case "logout.php": logout(ex, q); break;
            case "me.php": me(ex, q); break;
            case "onetime_check.php": oneTimeCheck(ex, q); break;
            case "refresh.php": refresh(ex, q); break;
            default: StubServer.send(ex, 404, "text/plain", "no such call: " + call);
        }
    }

    private static void autologon(HttpExchange ex, Map<String, String> q, String svccode) throws IOException {
        String userId = q.getOrDefault("user_id", "");
        String encrypted = q.getOrDefault("login_encstr", "");
        Member m = members.get(userId);
        if (userId.isEmpty()) { fail(ex, "user_id empty"); return; }
        if (encrypted.isEmpty()) { fail(ex, "encstr empty"); return; }
        if (m == null) { fail(ex, "Invalid User"); return; }
        String plain;
        try {
            plain = decrypt(encrypted, svccode);
        } catch (Exception e) {
            fail(ex, "encstr empty");
            return;
        }
        String[] parts = plain.split(":");
        if (parts.length != 3 || !parts[0].equals(svccode)) { fail(ex, "invalid svccode 2"); return; }
        if (!parts[1].equals(userId)) { fail(ex, "invalid user_id 2"); return; }
        if (!plain.equals(m.encstr)) { fail(ex, "invalid autologon time"); return; }
        tokens.remove(q.get("token_id"));
        m.encstr = encstr(svccode, userId);
        Token t = logon(m, svccode);
        JsonObject user = user(t);
        user.addProperty("encstr", m.encstr);
        ok(ex, user);
    }

    private static void oneTimeGet(HttpExchange ex, Map<String, String> q) throws IOException {
        if (q.getOrDefault("token_id", "").isEmpty()) { fail(ex, "token_id empty"); return; }
        if (q.getOrDefault("gentype", "").isEmpty()) { fail(ex, "gentype empty"); return; }
        Token t = token(q);
        if (t == null) { fail(ex, "not found token value"); return; }
        String id = UUID.randomUUID().toString().replace("-", "");
        oneTimes.put(id, t);
        JsonObject data = new JsonObject();
        data.addProperty("onetime_id", id);
        ok(ex, data);
    }

    private static void check(HttpExchange ex, Map<String, String> q) throws IOException {
        if (q.getOrDefault("token_id", "").isEmpty()) { fail(ex, "token_id not valid"); return; }
        Token t = token(q);
        if (t == null) { fail(ex, "not found token value"); return; }
        JsonObject data = new JsonObject();
        data.addProperty("token_id", t.id);
        data.addProperty("user_id", t.member.profile.get("user_id").getAsString());
        data.addProperty("login_time", time(t.loginTime));
        data.addProperty("expire_time", String.valueOf((t.loginTime + ttl * 1000 - System.currentTimeMillis()) / 1000));
        ok(ex, data);
    }

    private static void logout(HttpExchange ex, Map<String, String> q) throws IOException {
        if (q.getOrDefault("token_id", "").isEmpty()) { fail(ex, "parameter not valid"); return; }
        Token t = tokens.remove(q.get("token_id"));
        if (t == null) { fail(ex, "logout fail"); return; }
        t.member.encstr = null;
        oneTimes.values().removeIf(o -> o == t);
        JsonObject data = new JsonObject();
        data.addProperty("token_id", t.id);
        ok(ex, data);
    }

    private static void me(HttpExchange ex, Map<String, String> q) throws IOException {
        if (q.getOrDefault("token_id", "").isEmpty()) { fail(ex, "parameter not valid 2"); return; }
        Token t = token(q);
        if (t == null) { fail(ex, "not found token value"); return; }
        if (!t.kbsvalue.equals(q.get("kbsvalue"))) { fail(ex, "invalid Token values"); return; }
        ok(ex, user(t));
    }

    private static void oneTimeCheck(HttpExchange ex, Map<String, String> q) throws IOException {
        String gentype = q.getOrDefault("gentype", "");
        if (q.getOrDefault("onetime_id", "").isEmpty()) { fail(ex, "onetime_id not valid"); return; }
        if (gentype.isEmpty()) { fail(ex, "gentype empty"); return; }
        if ("web".equals(gentype) && q.getOrDefault("from_url", "").isEmpty()) {
            fail(ex, "web type is require from_url");
            return;
        }
        Token t = oneTimes.remove(q.get("onetime_id"));
        if (t == null || !tokens.containsKey(t.id)) { fail(ex, "invalid Token values"); return; }
        if ("web".equals(gentype)) {
            ex.getResponseHeaders().set("Location", q.get("from_url"));
            StubServer.send(ex, 302, "text/html", "<html><body><a href=\"" + q.get("from_url") + "\">continue</a></body></html>");
            return;
        }
        ok(ex, user(t));
    }

    private static void refresh(HttpExchange ex, Map<String, String> q) throws IOException {
        if (q.getOrDefault("token_id", "").isEmpty()) { fail(ex, "token_id not valid"); return; }
        Token t = token(q);
        if (t == null) { fail(ex, "not found token value"); return; }
        t.loginTime = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("token_id", t.id);
        data.addProperty("login_time", time(t.loginTime));
        data.addProperty("expire_time", String.valueOf(ttl));
        ok(ex, data);
    }

    // ---- login page ----

    private static synchronized void logonPage(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>(StubServer.query(ex));
        boolean post = "POST".equals(ex.getRequestMethod());
        if (post) p.putAll(StubServer.params(StubServer.body(ex)));
        String svccode = p.getOrDefault("svccode", "");
        String script = "";
        if (!services.containsKey(svccode)) {
            script = "kbsapplogon.ssoCallback('{\"value\":\"invalid svccode\"}');";
        } else if (post) {
            Member m = members.get(p.getOrDefault("user_id", "").trim());
            if (m != null && m.password.equals(p.get("password"))) {
                m.encstr = encstr(svccode, m.profile.get("user_id").getAsString());
                Token t = logon(m, svccode);
                JsonObject logon = new JsonObject();
                logon.addProperty("user_id", m.profile.get("user_id").getAsString());
                logon.addProperty("name", m.profile.get("name").getAsString());
                logon.addProperty("token_id", t.id);
                logon.addProperty("ttl", String.valueOf(ttl));
                logon.addProperty("encstr", m.encstr);
                logon.addProperty("kbsvalue", t.kbsvalue);
                logon.addProperty("s_flag", m.profile.get("s_flag").getAsString());
                StubServer.page(ex, "KBS 로그인", "<p>로그인되었습니다.</p><script>kbsapplogon.ssoLogonok('" + logon + "');</script>");
                return;
            }
            script = "kbsapplogon.ssoCallback('{\"value\":\"아이디 또는 비밀번호가 올바르지 않습니다.\"}');";
        }
        StubServer.page(ex, "KBS 로그인", "<form method=\"post\" action=\"/SSO/KBSApp/AppLogon.php\">"
                + "<input type=\"hidden\" name=\"os\" value=\"" + p.getOrDefault("os", "") + "\">"
                + "<input type=\"hidden\" name=\"svccode\" value=\"" + svccode.replace("\"", "") + "\">"
                + "<p>KBS 아이디 <input name=\"user_id\"></p>"
                + "<p>비밀번호 <input type=\"password\" name=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"로그인\"></p></form>"
                + "<p><a href=\"#\" onclick=\"kbsapplogon.ssoBrowser('https://" + WEB_HOST + "/SSO/Join.php'); return false;\">"
                + "KBS 회원가입</a></p>" + (script.isEmpty() ? "" : "<script>" + script + "</script>"));
    }

    // ---- helpers ----

    private static Token logon(Member m, String svccode) {
        Token t = new Token();
        t.id = UUID.randomUUID().toString().replace("-", "");
        t.svccode = svccode;
        t.kbsvalue = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        t.member = m;
        t.loginTime = System.currentTimeMillis();
        tokens.put(t.id, t);
        return t;
    }

    /** A new auto-login string; each logon replaces the member's last one. */
    private static String encstr(String svccode, String userId) {
        return svccode + ":" + userId + ":" + UUID.randomUUID().toString().replace("-", "");
    }

    /** The live token of this service named by token_id, or null. */
    private static Token token(Map<String, String> q) {
        Token t = tokens.get(q.get("token_id"));
        if (t != null && !t.svccode.equals(q.get("svccode"))) return null;
        if (t != null && System.currentTimeMillis() > t.loginTime + ttl * 1000) {
            tokens.remove(t.id);
            return null;
        }
        return t;
    }

    /** The KbsUser record of a token's member. */
    private static JsonObject user(Token t) {
        JsonObject u = t.member.profile.deepCopy();
        u.addProperty("expire_time", String.valueOf(ttl));
        u.addProperty("token_id", t.id);
        u.addProperty("login_time", time(t.loginTime));
        return u;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    /** The app's AESUtil.decrypt with key = IV = svccode padded with '0' to 16 bytes, as KbsSsoNetworkManager encrypts. */
    private static String decrypt(String hex, String svccode) throws Exception {
        StringBuilder key = new StringBuilder(svccode);
        while (key.length() < 16) key.append('0');
        return AESUtil.decrypt(hex, key.toString());
    }

    private static void ok(HttpExchange ex, JsonObject data) throws IOException {
        JsonObject res = new JsonObject();
        res.addProperty("Result", "T");
        res.addProperty("Data", data.toString());
        StubServer.json(ex, res);
    }

    private static void fail(HttpExchange ex, String error) throws IOException {
        JsonObject res = new JsonObject();
        res.addProperty("Result", "F");
        res.addProperty("Data", error);
        StubServer.json(ex, res);
    }
}
