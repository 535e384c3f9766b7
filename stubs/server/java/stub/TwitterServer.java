// Stand-in server part: Twitter (api.twitter.com) as twitter4j calls it for TwitterManager:
// OAuth 1.0a (request token, authorize page, access token), verify_credentials, search/tweets and statuses/update.
// Users and tweets are seeded from data/tweets.json; sign-ins and posted tweets are kept in memory.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps users, tweets and OAuth tokens in memory and answers the OAuth 1.0a handshake and three
 * REST calls in the JSON shape twitter4j reads. A token from requestToken is approved on the
 * authorize form, which stores a verifier and a user. accessToken then trades that token for an
 * access token, which caller looks up on every API call. The handlers that read or change these
 * shared maps are synchronized on the class.
 */
final class TwitterServer {
    private static final String HOST = "api.twitter.com";
    private static final String IMAGE_BASE = "https://media.example/upload/twitter/";
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private static final class User {
        long id;
        String screenName, name;
        Date createdAt = new Date();
    }

    private static final class Tweet {
        long id;
        User user;
        String text;
        Date createdAt;
        String lat, lng;
    }

    /** request token -> {secret, callback, verifier, user} */
    private static final Map<String, Map<String, Object>> requestTokens = new HashMap<>();
    /** access token -> user */
    private static final Map<String, User> accessTokens = new HashMap<>();
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final List<Tweet> tweets = new ArrayList<>();
    private static long lastTweetId = 1000000;

    static void register() {
        try {
            seed();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route(HOST, "/oauth/request_token", TwitterServer::requestToken);
        StubServer.route(HOST, "/oauth/authorize", TwitterServer::authorize);
        StubServer.route(HOST, "/oauth/access_token", TwitterServer::accessToken);
        StubServer.route(HOST, "/1.1/account/verify_credentials.json", TwitterServer::verifyCredentials);
        StubServer.route(HOST, "/1.1/search/tweets.json", TwitterServer::search);
        StubServer.route(HOST, "/1.1/statuses/update.json", TwitterServer::update);
    }

    private static synchronized void seed() throws IOException {
        if (!users.isEmpty()) return;
        JsonObject data = JsonParser.parseString(StubServer.data("tweets.json")).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            user(u.get("screen_name").getAsString(), u.get("name").getAsString());
        }
        List<Tweet> seeded = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("tweets")) {
            JsonObject t = e.getAsJsonObject();
            Tweet tweet = new Tweet();
            tweet.user = users.get(t.get("user").getAsString());
            tweet.text = t.get("text").getAsString();
            tweet.createdAt = Date.from(OffsetDateTime.parse(t.get("created_at").getAsString()).toInstant());
            seeded.add(tweet);
        }
        seeded.sort((a, b) -> a.createdAt.compareTo(b.createdAt));
        for (Tweet t : seeded) {
            t.id = ++lastTweetId;
            tweets.add(t);
        }
    }

    private static User user(String screenName, String name) {
        User u = users.get(screenName);
        if (u == null) {
            u = new User();
            u.id = 100 + users.size();
            u.screenName = screenName;
            u.name = name;
            users.put(screenName, u);
        }
        return u;
    }

    // ---- OAuth 1.0a ----

    /** oauth_* values from the Authorization header, the query and the form body. */
    private static Map<String, String> oauth(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>(StubServer.query(ex));
        if ("POST".equals(ex.getRequestMethod())) p.putAll(StubServer.params(StubServer.body(ex)));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            Matcher m = OAUTH_PARAM.matcher(auth);
            while (m.find()) p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static synchronized void requestToken(HttpExchange ex) throws IOException {
        Map<String, String> p = oauth(ex);
        // Only the presence of a consumer key and a callback is checked, and no OAuth signature is
        // verified anywhere in this stub, unlike Twitter, which rejects badly signed requests.
        if (p.get("oauth_consumer_key") == null || p.get("oauth_callback") == null) {
            StubServer.send(ex, 401, "text/plain", "Failed to validate oauth signature and token");
            return;
        }
        String token = "rt" + UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> state = new HashMap<>();
        state.put("secret", secret);
        state.put("callback", p.get("oauth_callback"));
        requestTokens.put(token, state);
        StubServer.send(ex, 200, "text/plain",
                "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    private static synchronized void authorize(HttpExchange ex) throws IOException {
        Map<String, String> p = oauth(ex);
        String token = p.get("oauth_token");
        Map<String, Object> state = requestTokens.get(token);
        if (state == null) {
            StubServer.send(ex, 403, "text/html", "<html><body>This page is no longer valid.</body></html>");
            return;
        }
        String screenName = p.getOrDefault("screen_name", "").trim();
        if (!"POST".equals(ex.getRequestMethod()) || !p.containsKey("cancel") && screenName.isEmpty()) {
            StubServer.page(ex, "Twitter", "<p>TVUT 앱이 내 계정을 사용하도록 허용하시겠습니까?</p>"
                    + "<form method=\"post\" action=\"/oauth/authorize\">"
                    + "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\">"
                    + "<input name=\"screen_name\" placeholder=\"사용자 이름\"> "
                    + "<input type=\"password\" name=\"password\" placeholder=\"비밀번호\"> "
                    + "<input type=\"submit\" value=\"앱 인증\"> <input type=\"submit\" name=\"cancel\" value=\"취소\">"
                    + "</form>");
            return;
        }
        String callback = (String) state.get("callback");
        String sep = callback.contains("?") ? "&" : "?";
        String location;
        if (p.containsKey("cancel")) {
            requestTokens.remove(token);
            location = callback + sep + "denied=" + token;
        } else {
            String verifier = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            state.put("verifier", verifier);
            // Any non-empty screen name is accepted and the password field is never read. An
            // unknown name creates a new user, whereas Twitter checks the account's password.
            state.put("user", user(screenName, screenName));
            location = callback + sep + "oauth_token=" + token + "&oauth_verifier=" + verifier;
        }
        ex.getResponseHeaders().set("Location", location);
        StubServer.send(ex, 302, "text/html", "<html><body><a href=\"" + location + "\">continue</a></body></html>");
    }

    private static synchronized void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> p = oauth(ex);
        Map<String, Object> state = requestTokens.get(p.get("oauth_token"));
        if (state == null || state.get("verifier") == null || !state.get("verifier").equals(p.get("oauth_verifier"))) {
            StubServer.send(ex, 401, "text/plain", "Invalid request token.");
            return;
        }
        requestTokens.remove(p.get("oauth_token"));
        User u = (User) state.get("user");
        String token = u.id + "-" + UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, u);
        StubServer.send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret="
                + UUID.randomUUID().toString().replace("-", "") + "&user_id=" + u.id + "&screen_name=" + u.screenName);
    }

    /** The signed-in user of an API call, or null after a 401 answer. */
    private static User caller(HttpExchange ex, Map<String, String> p) throws IOException {
        User u = accessTokens.get(p.get("oauth_token"));
        if (u == null) {
            StubServer.send(ex, 401, "application/json",
                    "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
        return u;
    }

    // ---- REST API 1.1 ----

    private static synchronized void verifyCredentials(HttpExchange ex) throws IOException {
        User u = caller(ex, oauth(ex));
        if (u != null) StubServer.json(ex, userJson(u));
    }

    private static synchronized void search(HttpExchange ex) throws IOException {
        Map<String, String> p = oauth(ex);
        if (caller(ex, p) == null) return;
        String q = p.getOrDefault("q", "").trim();
        if (q.isEmpty()) {
            StubServer.send(ex, 400, "application/json", "{\"errors\":[{\"code\":25,\"message\":\"Query parameters are missing.\"}]}");
            return;
        }
        long maxId = p.containsKey("max_id") ? Long.parseLong(p.get("max_id")) : Long.MAX_VALUE;
        long sinceId = p.containsKey("since_id") ? Long.parseLong(p.get("since_id")) : 0;
        int count = p.containsKey("count") ? Math.min(100, Integer.parseInt(p.get("count"))) : 15;

        List<Tweet> found = new ArrayList<>();
        for (int i = tweets.size() - 1; i >= 0; i--) {
            Tweet t = tweets.get(i);
            // Matching here only looks for each query word as a substring, with a #tag required to
            // end at a non-letter; Twitter's own search operators and ranking are not applied.
            if (t.id <= maxId && t.id > sinceId && matches(t.text, q)) found.add(t);
        }
        JsonArray statuses = new JsonArray();
        for (int i = 0; i < Math.min(count, found.size()); i++) statuses.add(statusJson(found.get(i)));

        String encQ = URLEncoder.encode(q, StandardCharsets.UTF_8);
        JsonObject meta = new JsonObject();
        long top = found.isEmpty() ? sinceId : found.get(0).id;
        meta.addProperty("completed_in", 0.01);
        meta.addProperty("max_id", top);
        meta.addProperty("max_id_str", String.valueOf(top));
        if (found.size() > count) {
            meta.addProperty("next_results", "?max_id=" + (found.get(count - 1).id - 1) + "&q=" + encQ + "&count=" + count
                    + "&include_entities=1");
        }
        meta.addProperty("query", encQ);
        meta.addProperty("refresh_url", "?since_id=" + top + "&q=" + encQ + "&include_entities=1");
        meta.addProperty("count", count);
        meta.addProperty("since_id", sinceId);
        meta.addProperty("since_id_str", String.valueOf(sinceId));
        JsonObject result = new JsonObject();
        result.add("statuses", statuses);
        result.add("search_metadata", meta);
        StubServer.json(ex, result);
    }

    /** Every word of the query must be in the text (a #tag as a whole tag). */
    private static boolean matches(String text, String q) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String term : q.toLowerCase(Locale.ROOT).split("\\s+")) {
            int at = lower.indexOf(term);
            if (at < 0) return false;
            int end = at + term.length();
            if (term.startsWith("#") && end < lower.length() && Character.isLetterOrDigit(lower.charAt(end))) return false;
        }
        return true;
    }

    private static synchronized void update(HttpExchange ex) throws IOException {
        Map<String, String> p = oauth(ex);
        User u = caller(ex, p);
        if (u == null) return;
        String text = p.getOrDefault("status", "");
        if (text.isBlank()) {
            StubServer.send(ex, 403, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
            return;
        }
        Tweet t = new Tweet();
        t.id = ++lastTweetId;
        t.user = u;
        t.text = text;
        t.createdAt = new Date();
        t.lat = p.get("lat");
        t.lng = p.get("long");
        tweets.add(t);
        StubServer.json(ex, statusJson(t));
    }

    // ---- JSON as twitter4j's StatusJSONImpl / UserJSONImpl read it ----

    private static String date(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("id_str", String.valueOf(u.id));
        o.addProperty("name", u.name);
        o.addProperty("screen_name", u.screenName);
        o.addProperty("profile_image_url", IMAGE_BASE + u.screenName + ".png");
        o.addProperty("profile_image_url_https", IMAGE_BASE + u.screenName + ".png");
        o.addProperty("created_at", date(u.createdAt));
        return o;
    }

    private static JsonObject statusJson(Tweet t) {
        JsonObject o = new JsonObject();
        o.addProperty("created_at", date(t.createdAt));
        o.addProperty("id", t.id);
        o.addProperty("id_str", String.valueOf(t.id));
        o.addProperty("text", t.text);
        o.addProperty("source", "TVUT");
        o.addProperty("truncated", false);
        o.add("user", userJson(t.user));
        if (t.lat != null && t.lng != null) {
            JsonObject c = new JsonObject();
            c.addProperty("type", "Point");
            JsonArray xy = new JsonArray();
            xy.add(Double.parseDouble(t.lng));
            xy.add(Double.parseDouble(t.lat));
            c.add("coordinates", xy);
            o.add("coordinates", c);
        }
        return o;
    }
}
