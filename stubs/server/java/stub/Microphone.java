// Stand-in for the device's microphone under Robolectric: AudioRecord.read (through ShadowAudioRecord) gets, at the
// real-time pace of 8 kHz, a catalogue programme's sound from a chosen second on (from the start of each recording, or
// from the moment it is chosen during one), silence, or noise.
package stub;

import android.media.AudioRecord;
import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import org.robolectric.shadows.ShadowAudioRecord;

public final class Microphone {
    /** What is chosen to be heard. */
    private static final class Choice {
        final Catalogue.Programme programme;
        final double second;
        final boolean noise;

        Choice(Catalogue.Programme programme, double second, boolean noise) {
            this.programme = programme;
            this.second = second;
            this.noise = noise;
        }
    }

    private static volatile Choice choice = new Choice(null, 0, false);
    /** The shadow asks for the source at each read: one per recording. */
    private static final Map<AudioRecord, Source> sources = Collections.synchronizedMap(new WeakHashMap<>());

    private Microphone() {}

    /** A catalogue programme (its id or title) from the given second on. */
    public static void programme(String idOrTitle, double second) {
        Catalogue.Programme p = Catalogue.get(idOrTitle);
        if (p == null) p = Catalogue.find(idOrTitle);
        if (p == null) throw new IllegalArgumentException("no programme " + idOrTitle);
        set(new Choice(p, second, false));
    }

    public static void silence() {
        set(new Choice(null, 0, false));
    }

    public static void noise() {
        set(new Choice(null, 0, true));
    }

    private static void set(Choice c) {
        choice = c;
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new Source()));
    }

    /** One recording: contiguous samples, each block handed over once it has been heard. */
    private static final class Source implements ShadowAudioRecord.AudioRecordSource {
        private final Random random = new Random();
        private long start = -1, read;
        private Choice playing;
        private long first;     // the programme's sample at read 0 of this recording

        @Override
        public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
            if (start < 0) start = System.nanoTime();
            long due = start + (read + size) * 1_000_000_000L / Catalogue.RATE;
            // The blocking flag is ignored, so every read waits until its samples are due.
            // AudioRecord, by contrast, returns at once from a non-blocking read with whatever is
            // available.
            for (long wait; (wait = due - System.nanoTime()) > 0; ) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            Choice c = choice;
            if (c != playing) {
                playing = c;
                first = Math.round(c.second * Catalogue.RATE) - read;
            }
            short[] s = c.programme != null ? Catalogue.sound(c.programme, (double) (first + read) / Catalogue.RATE, size)
                    : new short[size];
            for (int i = 0; c.noise && i < size; i++) s[i] = (short) (random.nextGaussian() * 4000);
            System.arraycopy(s, 0, audioData, offset, size);
            read += size;
            return size;
        }
    }
}
