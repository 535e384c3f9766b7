// Stand-in data: the broadcasters' programme catalogue (stubs/server/data/catalogue.json) shared by the stand-in
// servers: each programme's programInfo fields, search keywords, popup menu, timed mappings and manual info, and its
// sound, a deterministic synthetic track made from the programme's seed.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsara.acr.mediaplus.AudioPCMInfo;
import com.talsara.acr.mediaplus.MediaPlusManager;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Catalogue {
    /** Sample rate of the sound. */
    public static final int RATE = 8000;
    /** The sound changes its tones every SLOT samples (50 ms). */
    private static final int SLOT = 400;
    private static final int[] SINE = new int[RATE];
    private static List<Programme> programmes;

    static {
        for (int i = 0; i < RATE; i++) SINE[i] = (int) Math.round(8000 * Math.sin(2 * Math.PI * i / RATE));
    }

    private Catalogue() {}

    public static final class Programme {
        public final String id, channel, genre, title, homepage, hashTag;
        /** Minutes. */
        public final int duration;
        public final long seed;
        /** The programInfo object as the recognition server sends it (without recogSpot). */
        public final JsonObject programInfo;
        public final JsonArray popupMenu, mapping, manualInfo;
        public final List<String> keywords = new ArrayList<>();

        Programme(JsonObject o) {
            programInfo = o.getAsJsonObject("programInfo");
            id = programInfo.get("programId").getAsString();
            channel = programInfo.get("channel").getAsString();
            genre = programInfo.get("genre").getAsString();
            title = programInfo.get("title").getAsString();
            homepage = programInfo.get("homepage").getAsString();
            hashTag = programInfo.get("hashTag").getAsString();
            duration = programInfo.get("duration").getAsInt();
            seed = o.getAsJsonObject("sound").get("seed").getAsLong();
            popupMenu = o.getAsJsonArray("popupMenu");
            mapping = o.getAsJsonArray("mapping");
            manualInfo = o.getAsJsonArray("manualInfo");
            for (JsonElement k : o.getAsJsonArray("keywords")) keywords.add(k.getAsString());
        }

        /** The entry of a timed list (mapping, manualInfo) current at a second, with its endTime; null before the first. */
        public JsonObject at(JsonArray timed, int second) {
            JsonObject current = null;
            int end = duration * 60;
            for (JsonElement e : timed) {
                int start = e.getAsJsonObject().get("startTime").getAsInt();
                if (start <= second) current = e.getAsJsonObject().deepCopy();
                else {
                    end = start;
                    break;
                }
            }
            if (current != null) current.addProperty("endTime", end);
            return current;
        }
    }

    public static synchronized List<Programme> all() {
        if (programmes == null) {
            List<Programme> list = new ArrayList<>();
            try {
                for (JsonElement e : JsonParser.parseString(StubServer.data("catalogue.json")).getAsJsonObject()
                        .getAsJsonArray("programmes")) {
                    list.add(new Programme(e.getAsJsonObject()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            programmes = Collections.unmodifiableList(list);
        }
        return programmes;
    }

    public static Programme get(String id) {
        for (Programme p : all()) if (p.id.equals(id)) return p;
        return null;
    }

    /** The programme whose title or a keyword is in the words (spaces and case aside), or null. */
    public static Programme find(String words) {
        String w = plain(words);
        if (w.isEmpty()) return null;
        for (Programme p : all()) {
            if (w.contains(plain(p.title)) || plain(p.title).contains(w)) return p;
            for (String k : p.keywords) if (w.contains(plain(k))) return p;
        }
        return null;
    }

    private static String plain(String s) {
        return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    /**
     * The DNA message the app's fingerprint engine (MediaPlusManager) makes of the programme's sound from a second on,
     * fed a second at a time as the app feeds it (8 kHz mono 16-bit), with a window of that many seconds.
     */
    public static byte[] dna(Programme p, int fromSecond, int seconds, int window) throws Exception {
        MediaPlusManager engine = new MediaPlusManager("stub.recog");
        AudioPCMInfo pcm = new AudioPCMInfo();
        pcm.setBitsSample(2);
        pcm.setChannel(1);
        pcm.setFloating(false);
        pcm.setSampleRate(RATE);
        engine.setPropertiesForPCMBuffer(pcm, true);
        engine.setExtractType(1, 0);
        engine.setDNAWindowSize(window);
        byte[] bytes = new byte[RATE * 2];
        for (int s = fromSecond; s < fromSecond + seconds; s++) {
            short[] sound = sound(p, s, RATE);
            for (int i = 0; i < sound.length; i++) {
                bytes[2 * i] = (byte) sound[i];
                bytes[2 * i + 1] = (byte) (sound[i] >> 8);
            }
            engine.extractDNAFromBuffer(bytes);
        }
        byte[] dna = engine.getDNA();
        engine.unInitialize();
        return dna;
    }

    /**
     * 8 kHz mono 16-bit samples of the programme's sound from a second on: every 50 ms three tones between 200 and
     * 3400 Hz, picked from the seed and the 50-ms slot.
     */
    public static short[] sound(Programme p, double fromSecond, int samples) {
        short[] out = new short[samples];
        int[] f = new int[3], phase = new int[3];
        long n = Math.round(fromSecond * RATE);
        for (int i = 0, left = 0; i < samples; i++, n++, left--) {
            if (left == 0) {
                long h = mix(p.seed * 0x9E3779B97F4A7C15L + n / SLOT);
                for (int k = 0; k < 3; k++, h >>>= 16) {
                    f[k] = 200 + (int) ((h & 0xffff) % 3200);
                    phase[k] = (int) (f[k] * n % RATE);
                }
                left = SLOT - (int) (n % SLOT);
            }
            out[i] = (short) (SINE[phase[0]] + SINE[phase[1]] + SINE[phase[2]]);
            for (int k = 0; k < 3; k++) {
                phase[k] += f[k];
                if (phase[k] >= RATE) phase[k] -= RATE;
            }
        }
        return out;
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
