// Stand-in server part: the TVUT notice list (getNotice.do), the programme search (voiceTagSearchJson.do) and the web
// pages the app shows in its web views: main page with the catalogue's programme pages, my page, my comment (with the
// picture upload) and studio.
package stub;

import static stub.StubServer.cookie;
import static stub.StubServer.escape;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.LocalDate;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PageServer {
    /** Thumbnails the my-comment page posted, per session (cookie tvutSessionId). */
    private static final Map<String, List<String>> comments = new ConcurrentHashMap<>();

    static void register() {
        StubServer.route("api.service.example", "/ws/interface/getNotice.do", PageServer::notices);
        StubServer.route("api.service.example", "/ws/interactive/voiceTagSearchJson.do", PageServer::search);
        StubServer.route("mobile-home.example", "/", PageServer::mainPage);
        StubServer.route("mobile-home.example", "/program/", PageServer::programme);
        StubServer.route("mobile-home.example", "/popup.html", PageServer::popup);
        StubServer.route("app-server.example", "/ws/amplaza/modify.do", PageServer::myPage);
        StubServer.route("app.example", "/ws/interactive/myComment.do", PageServer::myComment);
        StubServer.route("service.example", "/ws/interactive/myComment.do", PageServer::myComment);
        StubServer.route("studio.example", "/ws/interactive/studio.do", PageServer::studio);
    }

    /** {"noticeList":[{"no","regDate","title","text"}, ...]} from the notice file. */
    private static void notices(HttpExchange ex) throws IOException {
        JsonObject o = new JsonObject();
        o.add("noticeList", JsonParser.parseString(StubServer.data("notices.json")));
        StubServer.json(ex, o);
    }

    /** {"voiceTag":"words"} -> {"link":"<the programme's page>"}, or an empty link when no programme matches. */
    private static void search(HttpExchange ex) throws IOException {
        String words = "";
        String body = StubServer.body(ex);
        if (!body.isBlank()) {
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            if (req.has("voiceTag") && !req.get("voiceTag").isJsonNull()) words = req.get("voiceTag").getAsString();
        }
        Catalogue.Programme p = Catalogue.find(words);
        JsonObject o = new JsonObject();
        o.addProperty("link", p == null ? "" : p.homepage);
        StubServer.json(ex, o);
    }

    private static void mainPage(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/")) {
            StubServer.send(ex, 404, "text/plain", "no page " + ex.getRequestURI().getPath());
            return;
        }
        StringBuilder list = new StringBuilder();
        for (Catalogue.Programme p : Catalogue.all()) {
            list.append("<li><a href=\"").append(escape(p.homepage)).append("\">").append(escape(p.title)).append("</a></li>");
        }
        page(ex, "TVUT", "<p>" + escape(who(ex)) + "</p><ul>" + list + "</ul>");
    }

    /** The main popup (getAppInfo's popupPage): today's pick from the catalogue. */
    private static void popup(HttpExchange ex) throws IOException {
        Catalogue.Programme p = Catalogue.all().get(LocalDate.now().getDayOfYear() % Catalogue.all().size());
        page(ex, "TVUT", "<p>오늘의 추천 방송</p><a href=\"" + escape(p.homepage) + "\">" + escape(p.title) + "</a>");
    }

    /** /program/<id>[/<part>]: the catalogue programme's page, or the part its popup menu or mappings link to. */
    private static void programme(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Catalogue.Programme p = Catalogue.get(path.split("/")[2]);
        String part = null;
        if (p != null && !URI.create(p.homepage).getPath().equals(path)) {
            for (JsonArray links : List.of(p.popupMenu, p.mapping, p.manualInfo)) {
                for (JsonElement e : links) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("url") && URI.create(o.get("url").getAsString()).getPath().equals(path)) part = o.get("name").getAsString();
                }
            }
            if (part == null) p = null;
        }
        if (p == null) {
            StubServer.send(ex, 404, "text/plain", "no page " + path);
            return;
        }
        page(ex, p.title, "<p>" + escape(p.hashTag) + " · ch " + escape(p.channel) + " · " + p.duration + "min</p>"
                + (part == null ? "" : "<h2>" + escape(part) + "</h2>") + "<p>" + escape(who(ex)) + "</p>");
    }

    private static void myPage(HttpExchange ex) throws IOException {
        boolean ko = !"for".equals(StubServer.query(ex).get("userType"));
        page(ex, ko ? "마이페이지" : "My page", "<p>" + (ko ? "회원 정보: " : "Member: ") + escape(who(ex)) + "</p>");
    }

    private static void studio(HttpExchange ex) throws IOException {
        boolean ko = !"for".equals(StubServer.query(ex).get("userType"));
        page(ex, ko ? "제작 스튜디오" : "Studio", "<p>" + escape(who(ex)) + "</p>");
    }

    /** GET: the session's pictures and the upload link; POST (from the page script): keeps the thumbnail. */
    private static void myComment(HttpExchange ex) throws IOException {
        String session = cookie(ex, "tvutSessionId");
        List<String> mine = comments.computeIfAbsent(session, k -> new ArrayList<>());
        if ("POST".equals(ex.getRequestMethod())) {
            String thumb = StubServer.params(StubServer.body(ex)).getOrDefault("thumb", "");
            if (thumb.matches("[A-Za-z0-9+/=]+")) mine.add(thumb);
        }
        StringBuilder imgs = new StringBuilder();
        for (String t : mine) imgs.append("<img src=\"data:image/jpeg;base64,").append(t).append("\">");
        boolean ko = !"for".equals(StubServer.query(ex).get("userType"));
        page(ex, ko ? "내 댓글" : "My comment",
                "<script>function returnImageWithThumbnail(full, thumb) {"
                + " var img = document.getElementById('preview'); img.src = 'data:image/jpeg;base64,' + thumb;"
                + " img.style.display = 'block'; var f = document.getElementById('upload');"
                + " f.full.value = full; f.thumb.value = thumb; f.submit(); }</script>"
                + "<p>" + escape(who(ex)) + "</p><p><a href=\"tvut://comment/uploadImage\">" + (ko ? "사진 올리기" : "Upload a picture") + "</a></p>"
                + "<img id=\"preview\" style=\"display:none\">"
                + "<form id=\"upload\" method=\"post\"><input type=\"hidden\" name=\"full\">"
                + "<input type=\"hidden\" name=\"thumb\"></form><p>" + (ko ? "올린 사진 " : "Pictures: ") + mine.size() + "</p>" + imgs);
    }

    private static void page(HttpExchange ex, String title, String body) throws IOException {
        StubServer.page(ex, title, "<h1>" + escape(title) + "</h1>" + body);
    }

    private static String who(HttpExchange ex) {
        String session = cookie(ex, "tvutSessionId");
        return session.isEmpty() ? "not signed in" : "session " + session + ", app " + cookie(ex, "appVersion");
    }
}
