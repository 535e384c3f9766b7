/*
 * Feeds 16-bit samples to RealTimeDNAExtractorT through addPcm. An engine whose
 * extractDNAFromBuffer records each sample shows that the extractor's thread passes them on in
 * reads of 2048, once each and in order, that it stops on setProcess(false), and that after its
 * buffer overflows only the samples added later get through. The other tests drive
 * MediaPlusManager directly: DNA asked for too early, the layout of offline DNA, a format set
 * again after a failed file, and a buffer of a new format.
 */
package com.talsara.fp.audio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talsara.acr.mediaplus.AudioPCMInfo;
import com.talsara.acr.mediaplus.MediaPlusException;
import com.talsara.acr.mediaplus.MediaPlusManager;
import com.talsara.fp.dmdb.binif.MADnaFileFormat;
import com.talsara.fp.dmdb.binif.MatchingRequest;
import com.talsara.fp.dmdb.binif.QueryDnaData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J14, the extractor's buffer: each sample added reaches the engine once and in order, in blocks of any size; and the
 * engine's wrapper (MediaPlusManager): the DNA message, the PCM format set again or changed.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeDNAExtractorTTest {
    private static final String PKG = "kr.co.branetor.tvut";

    @Test
    public void eachSampleReachesTheEngineOnceInOrder() throws Exception {
        // The list is filled on the extractor's thread and read on the test thread, so it is
        // synchronized.
        List<Short> seen = Collections.synchronizedList(new ArrayList<>());
        MediaPlusManager engine = new MediaPlusManager("kr.co.branetor.tvut") {
            @Override
            public int extractDNAFromBuffer(byte[] data) {
                // Rebuilds each sample from two bytes, low byte first; the low byte is masked so
                // its sign does not spread, so for example 0xE8, 0x03 gives 232 + 768 = 1000.
                for (int i = 0; i < data.length; i += 2) seen.add((short) (data[i] & 0xff | data[i + 1] << 8));
                return 0;
            }
        };
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        RealTimeDNAExtractorT extractor = new RealTimeDNAExtractorT(new Callback(errors), engine);
        short[] block = new short[1000];
        int added = 0;
        for (int b = 0; b < 10; b++) {
            // Sample values count 0, 1, 2 and so on across blocks, so each value equals its
            // position in the stream, which the final check relies on.
            for (int i = 0; i < block.length; i++) block[i] = (short) added++;
            // Ten blocks of 1000 samples are added before the thread starts, so they wait in the
            // extractor's buffer.
            extractor.addPcm(block, block.length);
        }
        extractor.start();
        waitFor(seen, 4 * 2048);    // 10000 samples: four reads of 2048, 1808 wait
        for (int b = 0; b < 2; b++) {
            for (int i = 0; i < block.length; i++) block[i] = (short) added++;
            extractor.addPcm(block, block.length);
            // Only whole reads of 2048 can have reached the engine: with 11000 samples added that
            // is 5 reads, or 10240 samples, and 12000 also gives 10240.
            waitFor(seen, (added / 2048) * 2048);
        }
        // Gives the thread time to pass on anything extra, which the size check below would then
        // catch.
        Thread.sleep(300);
        extractor.setProcess(false);
        extractor.join(5000);

        assertEquals(0, errors.size());
        // With 12000 samples added and 10240 seen, the last 1760 stay held because they fall short
        // of a full read.
        assertEquals((added / 2048) * 2048, seen.size());
        for (int i = 0; i < seen.size(); i++) assertEquals(i, (int) seen.get(i));
    }

    @Test
    public void stopsWhenAskedWhileWaitingForSamples() throws Exception {
        RealTimeDNAExtractorT extractor = new RealTimeDNAExtractorT(new Callback(new ArrayList<>()), new MediaPlusManager(PKG));
        extractor.start();
        // Nothing is added for three seconds, so the thread is waiting for samples when it is
        // asked to stop.
        Thread.sleep(3000);
        extractor.setProcess(false);
        extractor.join(2000);
        // The thread must leave its wait within two seconds of setProcess(false).
        assertFalse(extractor.isAlive());
    }

    @Test
    public void afterAnOverflowOnlyNewSamplesReachTheEngine() throws Exception {
        List<Short> seen = Collections.synchronizedList(new ArrayList<>());
        MediaPlusManager engine = new MediaPlusManager(PKG) {
            @Override
            public int extractDNAFromBuffer(byte[] data) {
                for (int i = 0; i < data.length; i += 2) seen.add((short) (data[i] & 0xff | data[i + 1] << 8));
                return 0;
            }
        };
        RealTimeDNAExtractorT extractor = new RealTimeDNAExtractorT(new Callback(new ArrayList<>()), engine);
        short[] block = new short[1000];
        Arrays.fill(block, (short) 7);
        try {
            for (;;) extractor.addPcm(block, block.length);      // nobody takes them: the buffer overflows
        } catch (AudioDnaException e) {
        }
        // After the overflow, three blocks add 3000 samples, enough for one read of 2048.
        for (int b = 0; b < 3; b++) extractor.addPcm(block, block.length);
        extractor.start();
        waitFor(seen, 2048);
        Thread.sleep(300);
        extractor.setProcess(false);
        extractor.join(5000);
        // Any sample kept from before the overflow would make more than 2048 reach the engine, so
        // the length shows that only new samples got through.
        assertEquals(Collections.nCopies(2048, (short) 7), seen);
    }

    @Test
    public void dnaAskedBeforeAnyIsMadeGivesTheEngineError() throws Exception {
        MediaPlusManager engine = new MediaPlusManager(PKG);
        engine.setExtractType(1, 0);
        try {
            engine.getDNA();
            fail("DNA without sound");
        } catch (MediaPlusException e) {
            // Calling getDNA before any sound was given must throw with this exact engine error
            // code.
            assertEquals(-2147187451, e.getErrorCode());
        }
    }

    @Test
    public void offlineDnaOnlyIsSentAsTimeValuePairs() throws Exception {
        MediaPlusManager engine = new MediaPlusManager(PKG);
        // The format is 16-bit mono at 8000 Hz, so the 16000 samples fed next make two seconds of
        // sound.
        engine.setPropertiesForPCMBuffer(pcm(8000), true);
        engine.setExtractType(1, 1);
        engine.extractDNAFromBuffer(noise(2 * 8000));
        // The DNA bytes are parsed as a MatchingRequest, and the MDNA part is taken from it.
        QueryDnaData mdna = new MatchingRequest(new ByteArrayInputStream(engine.getDNA())).getQueryDnaByType(MADnaFileFormat.TYPE_MDNA);
        assertEquals(engine.getOfflineDNACount(), mdna.getDnaQuantity());
        // Each entry is a pair of ints, a time and a value, so the data array is twice the count
        // long.
        assertEquals(2 * mdna.getDnaQuantity(), mdna.getDnaData().length);
        // The first entry's time is 0.
        assertEquals(0, mdna.getDnaData()[0]);
    }

    @Test
    public void formatSetAgainAfterAFileThatIsNoSound() throws Exception {
        MediaPlusManager engine = new MediaPlusManager(PKG);
        engine.setPropertiesForPCMBuffer(pcm(8000), true);
        // Setting the same format twice in a row must not fail.
        engine.setPropertiesForPCMBuffer(pcm(8000), true);
        File notSound = File.createTempFile("notsound", ".wav");
        Files.write(notSound.toPath(), "not a sound".getBytes());
        try {
            // A file of plain text must make extractDNAFromFile throw.
            engine.extractDNAFromFile(notSound);
            fail("no sound in " + notSound);
        } catch (MediaPlusException e) {
        }
        engine.setPropertiesForPCMBuffer(pcm(8000), true);
        // After that failure, setting the format again must let buffer extraction give a positive
        // result.
        assertTrue(engine.extractDNAFromBuffer(noise(2 * 8000)) > 0);
    }

    @Test
    public void bufferOfAnotherFormatIsFedOnce() throws Exception {
        MediaPlusManager changed = new MediaPlusManager(PKG), fresh = new MediaPlusManager(PKG);
        byte[] second = noise(16000);
        // changed first gets one second of sound at 8000 Hz; then both managers get the same 16000
        // Hz buffer, and changed must answer just like fresh, which had no earlier format.
        changed.extractDNAFromBuffer(noise(8000), pcm(8000), true);
        assertEquals(fresh.extractDNAFromBuffer(second, pcm(16000), true), changed.extractDNAFromBuffer(second, pcm(16000), true));
    }

    /** 16-bit mono PCM of the rate */
    private static AudioPCMInfo pcm(int rate) {
        AudioPCMInfo pcm = new AudioPCMInfo();
        pcm.setBitsSample(2);
        pcm.setChannel(1);
        pcm.setFloating(false);
        pcm.setSampleRate(rate);
        return pcm;
    }

    /** that many 16-bit samples of noise */
    private static byte[] noise(int samples) {
        byte[] bytes = new byte[samples * 2];
        // The generator is seeded with the sample count, so a given size gives the same bytes in
        // every run.
        new Random(samples).nextBytes(bytes);
        return bytes;
    }

    private static void waitFor(List<Short> seen, int n) throws InterruptedException {
        // Waits at most about two seconds, 100 sleeps of 20 ms, and returns without failing, so a
        // shortfall is caught by the caller's later assertions.
        for (int i = 0; i < 100 && seen.size() < n; i++) Thread.sleep(20);
    }

    /**
     * Ignores every extraction result and only collects the exceptions the extractor reports,
     * which the first test requires to be none.
     */
    private static class Callback implements MAFPCallback {
        private final List<Throwable> errors;

        Callback(List<Throwable> errors) {
            this.errors = errors;
        }

        @Override public void onExtraction(byte[] byteBuffer) {}
        @Override public void onExtraction(int[] timeList) {}
        @Override public void onExtraction(int[] timeList, int[] dnaList) {}
        @Override public void onExtraction(ArrayList<byte[]> dnaArray) {}
        @Override public void onExtraction(int originSize, int[] originDna, int peakSize, int[] peakDna) {}

        @Override
        public void onException(Throwable e) {
            errors.add(e);
        }
    }
}
