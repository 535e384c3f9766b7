// Stand-in server part: the result screen's calls. contentInfo.do (service.example): the manualInfo and mapping of the
// recognised session's programme that are current at recogSpot; history.do (api.service.example): the radio
// channel's play list (stubs/server/data/playlists.json played round from midnight), now playing first; and blank
// placeholder pictures for the images under media.example / cdn.example.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import javax.imageio.ImageIO;

final class ResultServer {
    static void register() {
        StubServer.route("service.example", "/ws/interface/contentInfo.do", ResultServer::contentInfo);
        StubServer.route("api.service.example", "/ws/interface/history.do", ResultServer::history);
        StubServer.route("media.example", "/upload/", ResultServer::image);
        StubServer.route("cdn.example", "/upload/", ResultServer::image);
    }

    /** ?sessionId=&recogSpot= -> {status, ..., manualInfo:[current or none], mapping:[current or none]}. */
    private static void contentInfo(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        Catalogue.Programme p = RecogServer.programme(q.get("sessionId"));
        if (p == null || !q.getOrDefault("recogSpot", "").matches("\\d+")) {
            StubServer.send(ex, 404, "text/plain", "no such session");
            return;
        }
        int spot = Integer.parseInt(q.get("recogSpot"));
        JsonObject o = new JsonObject();
        o.addProperty("status", "1006100");
        o.addProperty("message", "Success");
        o.addProperty("server", "service.example");
        o.addProperty("method", "CONTENT");
        o.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        o.add("manualInfo", current(p, p.manualInfo, spot));
        o.add("mapping", current(p, p.mapping, spot));
        StubServer.json(ex, o);
    }

    private static JsonArray current(Catalogue.Programme p, JsonArray timed, int spot) {
        JsonArray a = new JsonArray();
        JsonObject e = p.at(timed, spot);
        if (e != null) a.add(e);
        return a;
    }

    /** ?channel= -> {"songList":[{title, artist, duration, onAirDate}]}: the song on air now, then the ones before. */
    private static void history(HttpExchange ex) throws IOException {
        JsonElement list = JsonParser.parseString(StubServer.data("playlists.json")).getAsJsonObject()
                .get(StubServer.query(ex).getOrDefault("channel", ""));
        JsonArray songs = list == null ? new JsonArray() : list.getAsJsonArray();
        JsonArray out = new JsonArray();
        if (songs.size() > 0) {
            int round = 0;
            for (JsonElement s : songs) round += s.getAsJsonObject().get("duration").getAsInt();
            long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            long now = System.currentTimeMillis() / 1000;
            long start = now - (now - midnight) % round;   // this round's first song began then
            int i = 0;
            while (start + duration(songs, i) <= now) start += duration(songs, i++);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int n = 0; n < songs.size(); n++) {
                JsonObject song = songs.get(i).getAsJsonObject().deepCopy();
                song.addProperty("duration", String.valueOf(song.get("duration").getAsInt()));
                song.addProperty("onAirDate", fmt.format(new Date(start * 1000)));
                out.add(song);
                i = (i + songs.size() - 1) % songs.size();
                start -= duration(songs, i);
            }
        }
        JsonObject o = new JsonObject();
        o.add("songList", out);
        StubServer.json(ex, o);
    }

    private static int duration(JsonArray songs, int i) {
        return songs.get(i).getAsJsonObject().get("duration").getAsInt();
    }

    /** Any picture: a blank 64x64 PNG. */
    private static void image(HttpExchange ex) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        img.getGraphics().fillRect(0, 0, 64, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        StubServer.send(ex, 200, "image/png", png.toByteArray());
    }
}
