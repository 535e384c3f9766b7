// Stand-in server part: audio recognition (recog.example recogContent.do). The request's dnaQuery is the app's DNA
// message (Base64 of an MDBI matching request box); its PDNA sub-fingerprints are matched against the reference DNA of
// every catalogue programme, made from the programme's sound by the same fingerprint engine (through the app's
// MediaPlusManager). A match answers 1006100 with the programme; otherwise 1006101 (keep listening).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.talsara.fp.dmdb.binif.MADnaFileFormat;
import com.talsara.fp.dmdb.binif.MatchingRequest;
import com.talsara.lib.MAException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class RecogServer {
    /** Sub-fingerprints per second of the engine. */
    private static final int FPS = 32;
    /** Most bit errors per bit of a match. */
    private static final double MAX_BER = 0.3;
    private static final Map<String, Catalogue.Programme> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger lastSession = new AtomicInteger();
    /** Reference DNA of each programme. */
    private static final Map<Catalogue.Programme, int[]> references = new ConcurrentHashMap<>();

    static void register() {
        if (references.isEmpty()) {     // once; takes a few seconds
            Catalogue.all().parallelStream().forEach(p -> references.put(p, reference(p)));
        }
        StubServer.route("recog.example", "/ws/interface/recogContent.do", RecogServer::recog);
    }

    /** The programme a recognition answer's sessionId stands for, or null. */
    static Catalogue.Programme programme(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    private static void recog(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
        int[] q = pdna(Base64.getDecoder().decode(req.get("dnaQuery").getAsString()));
        Catalogue.Programme found = null;
        int at = 0;
        long least = (long) (MAX_BER * 32 * q.length) + 1;
        // a second of sound at the least, and some bits set: silence gives none, and matches no programme
        boolean heard = q.length >= FPS && java.util.Arrays.stream(q).anyMatch(w -> w != 0);
        for (Catalogue.Programme p : heard ? Catalogue.all() : java.util.List.<Catalogue.Programme>of()) {
            int[] r = references.get(p);
            for (int pos = 0; pos + q.length <= r.length && q.length > 0; pos++) {
                long err = 0;
                for (int i = 0; i < q.length && err < least; i++) err += Integer.bitCount(q[i] ^ r[pos + i]);
                if (err < least) {
                    least = err;
                    found = p;
                    at = pos;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("server", "recog.example");
        o.addProperty("method", "CORE");
        o.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        if (found == null) {
            o.addProperty("status", "1006101");
            o.addProperty("message", "Not recognized yet");
        } else {
            int spot = (at + q.length) / FPS;   // the second the heard sound ends at: where the programme is now
            String session = "R" + lastSession.incrementAndGet();
            sessions.put(session, found);
            JsonObject info = found.programInfo.deepCopy();
            info.addProperty("recogSpot", spot);
            JsonArray mapping = new JsonArray();
            JsonObject current = found.at(found.mapping, spot);
            if (current != null) mapping.add(current);
            o.addProperty("status", "1006100");
            o.addProperty("message", "Success");
            o.addProperty("sessionId", session);
            o.add("programInfo", info);
            o.add("popupMenu", found.popupMenu);
            o.add("mapping", mapping);
        }
        StubServer.json(ex, o);
    }

    /** The PDNA of a DNA message. */
    private static int[] pdna(byte[] message) throws IOException {
        try {
            return new MatchingRequest(new ByteArrayInputStream(message)).getQueryDnaByType(MADnaFileFormat.TYPE_PDNA)
                    .getDnaData();
        } catch (MAException e) {
            throw new IOException(e);
        }
    }

    /** The programme's whole sound through the engine, as the app feeds it. */
    private static int[] reference(Catalogue.Programme p) {
        try {
            return pdna(Catalogue.dna(p, 0, p.duration * 60, p.duration * 60));
        } catch (Exception e) {
            throw new IllegalStateException("reference DNA of " + p.id, e);
        }
    }
}
