// Stand-in server part: the T map Open API (apis.skplanetx.com/tmap/) as com.cysanix.Tmap.TMapData calls it:
// reverse geocoding, POI keyword search, POI search around a point, business categories, routes by car / on foot /
// by bicycle and the prediction (time-machine) route, all answered in the XML elements TMapData reads and computed
// from the request over the places in data/tmap-places.tsv; and the tile server (203.0.113.14, plain http through
// the proxy listener) that ResourceManager names, serving blank PNG tiles.
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Answers the map service's reverse geocoding, POI keyword and around-point search, category and
 * route requests in XML, and serves map tiles. Each answer is computed from the places read once
 * from a tab-separated data file. Every API route goes through answer, which checks the method and
 * key before the endpoint method builds the XML. An endpoint that returns null is turned into a
 * 400 INVALID_PARAMETER error.
 */
final class TmapServer {
    private static final String HOST = "apis.skplanetx.com";
    private static final String TILE_HOST = "203.0.113.14";
    private static final String[] FIELDS = {"id", "name", "telNo", "upperAddrName", "middleAddrName",
            "lowerAddrName", "firstNo", "secondNo", "upperBizName", "middleBizName", "lowerBizName", "lat", "lon"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");
    private static final List<Map<String, String>> places = new ArrayList<>();
    private static byte[] blankTile;

    static void register() {
        StubServer.route(HOST, "/tmap/geo/reversegeocoding", ex -> answer(ex, "GET", TmapServer::reverseGeocoding));
        StubServer.route(HOST, "/tmap/pois", ex -> answer(ex, "GET", TmapServer::searchPois));
        StubServer.route(HOST, "/tmap/pois/search/around", ex -> answer(ex, "GET", TmapServer::searchAround));
        StubServer.route(HOST, "/tmap/poi/categories", ex -> answer(ex, "GET", TmapServer::categories));
        StubServer.route(HOST, "/tmap/routes", ex -> answer(ex, "POST", e -> route(e, 40)));
        StubServer.route(HOST, "/tmap/routes/pedestrian", ex -> answer(ex, "POST", e -> route(e, 4)));
        StubServer.route(HOST, "/tmap/routes/bicycle", ex -> answer(ex, "POST", e -> route(e, 15)));
        StubServer.route(HOST, "/tmap/routes/prediction", ex -> answer(ex, "POST", TmapServer::prediction));
        StubServer.route(TILE_HOST, "/tmap/", TmapServer::tile);
    }

    private interface Api {
        String reply(HttpExchange ex) throws IOException;
    }

    /** Checks method and appKey (header and query parameter, as TMapData sends both), then answers in XML. */
    private static void answer(HttpExchange ex, String method, Api api) throws IOException {
        String key = ex.getRequestHeaders().getFirst("appKey");
        // Any non-empty key passes here as long as the header and the query carry the same value,
        // whereas the real service checks the key against registered ones.
        if (!method.equals(ex.getRequestMethod())) {
            StubServer.send(ex, 405, "application/xml", error(405, "METHOD_NOT_ALLOWED"));
        } else if (key == null || key.isEmpty() || "null".equals(key)
                || !key.equals(StubServer.query(ex).get("appKey"))) {
            StubServer.send(ex, 401, "application/xml", error(401, "INVALID_API_KEY"));
        } else {
            String xml = api.reply(ex);
            if (xml == null) StubServer.send(ex, 400, "application/xml", error(400, "INVALID_PARAMETER"));
            else StubServer.send(ex, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
        }
    }

    private static String error(int id, String code) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error><id>" + id + "</id><code>" + code + "</code></error>";
    }

    // ---- places ----

    private static synchronized List<Map<String, String>> places() throws IOException {
        if (places.isEmpty()) {
            for (String line : StubServer.data("tmap-places.tsv").split("\n")) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] cols = line.split("\t", -1);
                Map<String, String> p = new LinkedHashMap<>();
                for (int i = 0; i < FIELDS.length; i++) p.put(FIELDS[i], cols[i]);
                places.add(p);
            }
        }
        return places;
    }

    private static String address(Map<String, String> p) {
        String no = p.get("firstNo") + (p.get("secondNo").isEmpty() ? "" : "-" + p.get("secondNo"));
        return String.join(" ", p.get("upperAddrName"), p.get("middleAddrName"), p.get("lowerAddrName"), no);
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double km(Map<String, String> p, double lat, double lon) {
        return km(lat, lon, Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")));
    }

    private static int count(Map<String, String> q) {
        return q.containsKey("count") ? Integer.parseInt(q.get("count")) : 20;
    }

    // ---- geocoding and POI ----

    /** The address of the known place nearest to lat/lon. */
    private static String reverseGeocoding(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        if (!q.containsKey("lat") || !q.containsKey("lon")) return null;
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        // Unlike the real service, which resolves a coordinate to its own address data, this stub
        // always answers with the address of the nearest listed place, however far away that place
        // is.
        Map<String, String> p = places().stream().min(Comparator.comparingDouble(x -> km(x, lat, lon))).get();
        StringBuilder sb = new StringBuilder("<addressInfo>");
        el(sb, "fullAddress", address(p));
        el(sb, "addressType", q.get("addressType"));
        el(sb, "city_do", p.get("upperAddrName"));
        el(sb, "gu_gun", p.get("middleAddrName"));
        el(sb, "legalDong", p.get("lowerAddrName"));
        return sb.append("</addressInfo>").toString();
    }

    /** Places whose name, address or business names contain searchKeyword. */
    private static String searchPois(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String word = q.get("searchKeyword");
        if (word == null || word.isEmpty()) return null;
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> p : places()) {
            String text = p.get("name") + " " + address(p) + " " + p.get("upperBizName") + " "
                    + p.get("middleBizName") + " " + p.get("lowerBizName");
            // Matching is a plain case-insensitive substring test over name, address and business
            // names, not the real service's search ranking, so a keyword found in any of these
            // fields returns the place.
            if (text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT))) found.add(p);
        }
        return pois(found, count(q), null, 0, 0);
    }

    /** Places of the given categories (';'-separated) within radius km of centerLat/centerLon, nearest first. */
    private static String searchAround(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        if (!q.containsKey("categories") || !q.containsKey("centerLat") || !q.containsKey("centerLon")) return null;
        double lat = Double.parseDouble(q.get("centerLat")), lon = Double.parseDouble(q.get("centerLon"));
        double radius = q.containsKey("radius") ? Integer.parseInt(q.get("radius")) : 1;
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> p : places()) {
            if (km(p, lat, lon) > radius) continue;
            for (String cat : q.get("categories").split(";")) {
                if (!cat.isEmpty() && (p.get("name") + " " + p.get("upperBizName") + " " + p.get("middleBizName")
                        + " " + p.get("lowerBizName")).contains(cat.trim())) {
                    found.add(p);
                    break;
                }
            }
        }
        found.sort(Comparator.comparingDouble(p -> km(p, lat, lon)));
        return pois(found, count(q), q, lat, lon);
    }

    private static String pois(List<Map<String, String>> found, int count, Map<String, String> around,
            double lat, double lon) {
        List<Map<String, String>> page = found.subList(0, Math.min(count, found.size()));
        StringBuilder sb = new StringBuilder("<searchPoiInfo>");
        el(sb, "totalCount", String.valueOf(found.size()));
        el(sb, "count", String.valueOf(page.size()));
        el(sb, "page", "1");
        sb.append("<pois>");
        for (Map<String, String> p : page) {
            sb.append("<poi>");
            for (String f : new String[] {"id", "name", "telNo"}) el(sb, f, p.get(f));
            el(sb, "frontLat", p.get("lat"));
            el(sb, "frontLon", p.get("lon"));
            el(sb, "noorLat", p.get("lat"));
            el(sb, "noorLon", p.get("lon"));
            for (String f : new String[] {"upperAddrName", "middleAddrName", "lowerAddrName"}) el(sb, f, p.get(f));
            el(sb, "detailAddrName", "");
            for (String f : new String[] {"firstNo", "secondNo", "upperBizName", "middleBizName", "lowerBizName"}) {
                el(sb, f, p.get(f));
            }
            el(sb, "desc", address(p));
            if (around != null) el(sb, "distance", String.format(Locale.ROOT, "%.3f", km(p, lat, lon)));
            sb.append("</poi>");
        }
        return sb.append("</pois></searchPoiInfo>").toString();
    }

    /** One bizCategory per upper/middle business name pair of the places, codes in order of appearance. */
    private static String categories(HttpExchange ex) throws IOException {
        Map<String, String> upper = new LinkedHashMap<>();
        Map<String, String> middle = new LinkedHashMap<>();
        StringBuilder sb = new StringBuilder("<poiCategories><bizCategories>");
        for (Map<String, String> p : places()) {
            String up = p.get("upperBizName"), mid = up + "\t" + p.get("middleBizName");
            if (middle.containsKey(mid)) continue;
            String upCode = upper.computeIfAbsent(up, k -> String.format("%02d", upper.size() + 1));
            long inUpper = middle.keySet().stream().filter(k -> k.startsWith(up + "\t")).count();
            middle.put(mid, upCode + String.format("%02d", inUpper + 1));
            sb.append("<bizCategory>");
            el(sb, "upperBizCode", upCode);
            el(sb, "upperBizName", up);
            el(sb, "middleBizCode", middle.get(mid));
            el(sb, "middleBizName", p.get("middleBizName"));
            sb.append("</bizCategory>");
        }
        return sb.append("</bizCategories></poiCategories>").toString();
    }

    // ---- routes ----

    /**
     * Car (40 km/h), pedestrian (4 km/h) or bicycle (15 km/h) route from startX/startY to endX/endY: on foot
     * straight, by car first along the parallel then the meridian, by bicycle the other way round.
     */
    private static String route(HttpExchange ex, int kmh) throws IOException {
        Map<String, String> f = StubServer.params(StubServer.body(ex));
        for (String k : new String[] {"startX", "startY", "endX", "endY"}) if (!f.containsKey(k)) return null;
        double[] s = {Double.parseDouble(f.get("startY")), Double.parseDouble(f.get("startX"))};
        double[] e = {Double.parseDouble(f.get("endY")), Double.parseDouble(f.get("endX"))};
        List<double[]> points = new ArrayList<>();
        points.add(s);
        // The real service follows the road network, but here the car and bicycle routes are one
        // or two straight legs around a single corner point, and the walking route is one straight
        // leg. The time is the distance at a fixed speed: for example, 10 km by car gives 10000 /
        // (40 / 3.6) ≈ 900 s.
        if (kmh == 40) points.add(new double[] {s[0], e[1]});
        if (kmh == 15) points.add(new double[] {e[0], s[1]});
        points.add(e);
        return kml(points, kmh, f.get("startName"), f.get("endName"), null);
    }

    /** Prediction route: departure, the wayPoints, destination by car; times from predictionTime and its type. */
    private static String prediction(HttpExchange ex) throws IOException {
        JsonObject info = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject().getAsJsonObject("routesInfo");
        JsonObject dep = info.getAsJsonObject("departure"), dest = info.getAsJsonObject("destination");
        List<double[]> stops = new ArrayList<>();
        stops.add(new double[] {dep.get("lat").getAsDouble(), dep.get("lon").getAsDouble()});
        if (info.has("wayPoints")) {
            for (JsonElement w : info.getAsJsonObject("wayPoints").getAsJsonArray("wayPoint")) {
                stops.add(new double[] {w.getAsJsonObject().get("lat").getAsDouble(),
                        w.getAsJsonObject().get("lon").getAsDouble()});
            }
        }
        stops.add(new double[] {dest.get("lat").getAsDouble(), dest.get("lon").getAsDouble()});
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            // Prediction routes get the same one-corner shape between each pair of stops instead
            // of real roads, and the time ignores traffic at predictionTime.
            if (i > 0) points.add(new double[] {stops.get(i - 1)[0], stops.get(i)[1]});
            points.add(stops.get(i));
        }
        OffsetDateTime time = OffsetDateTime.parse(info.get("predictionTime").getAsString(), TIME);
        long seconds = Math.round(length(points) / (40 / 3.6));
        boolean arrival = "arrival".equals(info.get("predictionType").getAsString());
        OffsetDateTime[] times = arrival ? new OffsetDateTime[] {time.minusSeconds(seconds), time}
                : new OffsetDateTime[] {time, time.plusSeconds(seconds)};
        return kml(points, 40, name(dep), name(dest), times);
    }

    private static String name(JsonObject o) {
        return o.has("name") && !o.get("name").isJsonNull() ? o.get("name").getAsString() : null;
    }

    private static double length(List<double[]> points) {
        double m = 0;
        for (int i = 1; i < points.size(); i++) {
            m += 1000 * km(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return m;
    }

    /** KML with totals, start/end Placemarks and one LineString Placemark per leg ("lon,lat lon,lat"). */
    private static String kml(List<double[]> points, int kmh, String startName, String endName,
            OffsetDateTime[] times) {
        double meters = length(points);
        StringBuilder sb = new StringBuilder(
                "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:tmap=\"http://tlp.tmap.co.kr/\"><Document>");
        el(sb, "tmap:totalDistance", String.valueOf(Math.round(meters)));
        el(sb, "tmap:totalTime", String.valueOf(Math.round(meters / (kmh / 3.6))));
        if (times != null) {
            el(sb, "tmap:departureTime", TIME.format(times[0]));
            el(sb, "tmap:arrivalTime", TIME.format(times[1]));
        }
        placemark(sb, startName, "S", points.get(0));
        for (int i = 1; i < points.size(); i++) {
            sb.append("<Placemark><LineString><coordinates>").append(lonLat(points.get(i - 1))).append(' ')
                    .append(lonLat(points.get(i))).append("</coordinates></LineString></Placemark>");
        }
        placemark(sb, endName, "E", points.get(points.size() - 1));
        return sb.append("</Document></kml>").toString();
    }

    private static void placemark(StringBuilder sb, String name, String type, double[] point) {
        sb.append("<Placemark>");
        if (name != null) el(sb, "name", name);
        el(sb, "tmap:pointType", type);
        sb.append("<Point><coordinates>").append(lonLat(point)).append("</coordinates></Point></Placemark>");
    }

    private static String lonLat(double[] p) {
        return p[1] + "," + p[0];
    }

    private static void el(StringBuilder sb, String tag, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append('<').append(tag).append('>').append(v).append("</").append(tag).append('>');
    }

    // ---- tiles ----

    /** A blank 256x256 PNG for any .../{z}/{x}/{y}.png tile path. */
    private static void tile(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().matches(".*/\\d+/\\d+/\\d+\\.png")) {
            StubServer.send(ex, 404, "text/plain", "no tile");
            return;
        }
        synchronized (TmapServer.class) {
            if (blankTile == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The same transparent 256x256 image is sent for every z/x/y, where the real tile
                // server returns map imagery.
                ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB), "png", out);
                blankTile = out.toByteArray();
            }
        }
        StubServer.send(ex, 200, "image/png", blankTile);
    }
}
