package com.talsara.fp.audio.lib;

import static org.junit.Assert.assertEquals;

import com.talsara.acr.mediaplus.MediaPlusManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14, the extractor's buffer: each sample added reaches the engine once and in order, in blocks of any size. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeDNAExtractorTTest {
    @Test
    public void eachSampleReachesTheEngineOnceInOrder() throws Exception {
        List<Short> seen = Collections.synchronizedList(new ArrayList<>());
        MediaPlusManager engine = new MediaPlusManager("kr.co.branetor.tvut") {
            @Override
            public int extractDNAFromBuffer(byte[] data) {
                for (int i = 0; i < data.length; i += 2) seen.add((short) (data[i] & 0xff | data[i + 1] << 8));
                return 0;
            }
        };
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        RealTimeDNAExtractorT extractor = new RealTimeDNAExtractorT(new Callback(errors), engine);
        short[] block = new short[1000];
        int added = 0;
        for (int b = 0; b < 10; b++) {
            for (int i = 0; i < block.length; i++) block[i] = (short) added++;
            extractor.addPcm(block, block.length);
        }
        extractor.start();
        waitFor(seen, 4 * 2048);    // 10000 samples: four reads of 2048, 1808 wait
        for (int b = 0; b < 2; b++) {
            for (int i = 0; i < block.length; i++) block[i] = (short) added++;
            extractor.addPcm(block, block.length);
            waitFor(seen, (added / 2048) * 2048);
        }
        Thread.sleep(300);
        extractor.setProcess(false);
        extractor.join(5000);

        assertEquals(0, errors.size());
        assertEquals((added / 2048) * 2048, seen.size());
        for (int i = 0; i < seen.size(); i++) assertEquals(i, (int) seen.get(i));
    }

    private static void waitFor(List<Short> seen, int n) throws InterruptedException {
        for (int i = 0; i < 100 && seen.size() < n; i++) Thread.sleep(20);
    }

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
