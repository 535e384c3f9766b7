/*
 * Writes each box type of the DNA exchange format to memory or to a file and reads it back: a
 * matching request with two or three DNA types, a matching response with channel records and a
 * textual header, and a DNA file read in full or only up to its header. The failure cases are a
 * garbled length, a full disk and a box of the wrong type, and one more test checks that a box of
 * 4 GB or more gets the large-size header. write() and read() are the helpers that serialize a box
 * into bytes and parse a file.
 */
package com.talsara.fp.dmdb.binif;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.talsara.lib.GeneralErrorCode;
import com.talsara.lib.MAException;
import com.talsara.lib.maif.ISOBox;
import com.talsara.lib.maif.KeyValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: a matching request, a matching response and a DNA file, each written and read back. */
@RunWith(RobolectricTestRunner.class)
public class DnaBoxTest {
    /**
     * The value has a millisecond part, so the equality check on the timestamp shows that
     * milliseconds survive the round trip.
     */
    private static final Date TIME = new Date(1458000000123L);

    @Test
    public void matchingRequest() throws Exception {
        int[] mdna = {0, 0x7ABCDEF1, 125, -5, 250, 42};   // (time, value) pairs
        // MAX_VALUE is the largest value that fits in the 31 bits a PDNA value keeps, as dnaFile
        // shows.
        int[] pdna = {1, 2, Integer.MAX_VALUE};
        // The last argument is the number of DNA types the request holds, and it comes back from
        // getDnaTypeQty.
        MatchingRequest out = new MatchingRequest("Android", "35", TIME, 2);
        // 3000 comes back as the query duration and 3 as the quantity; for MDNA the quantity
        // counts pairs, and for PDNA it counts single values.
        out.addQueryDnaData(new QueryDnaData(MADnaFileFormat.TYPE_MDNA, 1, 3000, 3, mdna));
        out.addQueryDnaData(new QueryDnaData(MADnaFileFormat.TYPE_PDNA, 1, 3000, 3, pdna));
        byte[] bytes = write(out);
        // calculateSize must match the number of bytes actually written.
        assertEquals(out.calculateSize(), bytes.length);

        MatchingRequest in = new MatchingRequest(new ByteArrayInputStream(bytes));
        assertEquals(bytes.length, in.getSize());
        assertArrayEquals(BasicInterface.OP_DNA_MATCHING, in.getOperation());
        assertEquals("Android", in.getSrcSystem());
        assertEquals("35", in.getDestSystem());
        assertEquals(TIME, in.getTimestamp());
        assertEquals(2, in.getDnaTypeQty());
        QueryDnaData m = in.getQueryDnaByType(MADnaFileFormat.TYPE_MDNA);
        assertEquals(3000, m.getQueryDuration());
        assertEquals(3, m.getDnaQuantity());
        assertArrayEquals(mdna, m.getDnaData());
        assertArrayEquals(pdna, in.getQueryDnaByType(MADnaFileFormat.TYPE_PDNA).getDnaData());

        // a network stream hands the bytes over a few at a time
        List<InputStream> pieces = new ArrayList<>();
        // Slices are 3 bytes long, and the last one is clipped at the array end, so the reader
        // must keep reading until each field is complete.
        for (int i = 0; i < bytes.length; i += 3) pieces.add(new ByteArrayInputStream(bytes, i, 3));
        in = new MatchingRequest(new SequenceInputStream(Collections.enumeration(pieces)));
        assertEquals("35", in.getDestSystem());
        assertArrayEquals(mdna, in.getQueryDnaByType(MADnaFileFormat.TYPE_MDNA).getDnaData());
    }

    @Test
    public void matchingRequestOfThreeDnaTypes() throws Exception {
        MatchingRequest out = new MatchingRequest("Android", "35", TIME, 3);
        out.addQueryDnaData(new QueryDnaData(MADnaFileFormat.TYPE_MDNA, 1, 3000, 1, new int[] {0, 5}));
        out.addQueryDnaData(new QueryDnaData(MADnaFileFormat.TYPE_SDNA, 1, 3000, 1, new int[] {0, 6}));
        out.addQueryDnaData(new QueryDnaData(MADnaFileFormat.TYPE_PDNA, 1, 3000, 1, new int[] {7}));
        MatchingRequest in = new MatchingRequest(new ByteArrayInputStream(write(out)));
        assertEquals(3, in.getDnaTypeQty());
        assertArrayEquals(new int[] {0, 6}, in.getQueryDnaByType(MADnaFileFormat.TYPE_SDNA).getDnaData());
        assertArrayEquals(new int[] {7}, in.getQueryDnaByType(MADnaFileFormat.TYPE_PDNA).getDnaData());
    }

    @Test
    public void matchingResponse() throws Exception {
        // one matched record = 8 ints: a 20-byte channel code, then sec, offset, similarity
        ByteBuffer did = ByteBuffer.allocate(64);
        // Each record is a name padded with zero bytes to 20, followed by three ints, so two
        // records fill the 64 bytes.
        did.put(Arrays.copyOf("KBS1".getBytes(), 20)).putInt(1200).putInt(3500).putInt(87);
        did.put(Arrays.copyOf("KBS2".getBytes(), 20)).putInt(60).putInt(-20).putInt(51);
        int[] info = new int[16];
        // flip sets the limit to the 64 bytes written, so the int view reads all 16 ints from the
        // start.
        did.flip();
        did.asIntBuffer().get(info);
        MatchingResponse out = new MatchingResponse("MDMB", "Android", TIME);
        // Status 0 with its message, plus the 16 ints that make up the two records.
        out.setMatchingDid(0, "success", info);
        // Key-value pairs go into the textual header through headerToTexualHeader, and the
        // non-ASCII title checks that the text encoding survives the round trip.
        out.setTexualHeader(MatchingResponse.headerToTexualHeader(
                Arrays.asList(new KeyValue("programId", "P1234"), new KeyValue("title", "뉴스 9:00"))));
        byte[] bytes = write(out);
        assertEquals(out.calculateSize(), bytes.length);

        MatchingResponse in = new MatchingResponse(new ByteArrayInputStream(bytes));
        assertEquals("MDMB", in.getSrcSystem());
        assertEquals(0, in.getStatusCode());
        assertEquals("success", in.getStatusMessage());
        assertEquals(2, in.getResponseChannelCnt());
        MatchingResponse.ChannelInfo second = in.getResponseChannelArray().get(1);
        // trim removes the zero bytes that pad the 20-byte code, since String.trim strips
        // characters up to the space.
        assertEquals("KBS1", in.getResponseChannelArray().get(0).getChannelCode().trim());
        assertEquals("KBS2", second.getChannelCode().trim());
        assertEquals(60, second.getSec());
        assertEquals(-20, second.getOffset());
        assertEquals(51, second.getSimilarity());
        List<KeyValue> header = MatchingResponse.texualHeaderToHeader(in.getTexualHeader());
        assertEquals(2, header.size());
        assertEquals("title", header.get(1).getKey());
        assertEquals("뉴스 9:00", header.get(1).getValue());

        // a bare error answer has the same layout up to the status message
        in = new MatchingResponse(new ByteArrayInputStream(BasicInterface.genBasicResponseMessage(
                BasicInterface.OP_DNA_MATCHING, "MDMB", "Android", TIME, 300, "no match")));
        assertEquals(300, in.getStatusCode());
        assertEquals("no match", in.getStatusMessage());
        // A bare answer carries no channel records.
        assertEquals(0, in.getResponseChannelCnt());

        // a garbled answer: its source name length is far beyond the message
        byte[] garbled = BasicInterface.genBasicResponseMessage(BasicInterface.OP_DNA_MATCHING, "MDMB", "Android", TIME, 300, "no match");
        // Overwrites the four bytes at offset 16, after which parsing must fail with
        // BOX_PARSING_ERROR.
        ByteBuffer.wrap(garbled).putInt(16, Integer.MAX_VALUE);
        try {
            new MatchingResponse(new ByteArrayInputStream(garbled));
            fail("garbled answer read");
        } catch (MAException e) {
            assertEquals(GeneralErrorCode.BOX_PARSING_ERROR, e.getErrorCode());
        }
    }

    @Test
    public void dnaFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "query.dna");
        // -1 and 0x80000001 have the top bit set, and SDNA must keep all 32 bits, unlike PDNA
        // below.
        int[] sdna = {0, -1, 125, 0x80000001};
        // The arguments are the type, version 3, duration 5000 and a quantity of 2 pairs, which
        // fill the four ints.
        MADnaFileFormat out = new MADnaFileFormat(MADnaFileFormat.TYPE_SDNA, 3, 5000, 2);
        out.setDnaData(sdna);
        out.writeBox(file);
        assertEquals(out.calculateSize(), file.length());
        MADnaFileFormat in = read(true, file);
        assertEquals(MADnaFileFormat.TYPE_SDNA, in.getDnaType());
        assertEquals(3, in.getDnaVersion());
        assertEquals(5000, in.getDuration());
        assertEquals(2, in.getDnaQty());
        assertArrayEquals(sdna, in.getDnaData());

        // With full set to false only the header is read, so the count is known but the data array
        // is empty.
        MADnaFileFormat head = read(false, file);   // header only
        assertEquals(2, head.getDnaQty());
        assertEquals(0, head.getDnaData().length);
        assertFalse(head.isFullParsing());

        // PDNA values are 31 bits: the reader drops the top bit
        out = new MADnaFileFormat(MADnaFileFormat.TYPE_PDNA, 1, 5000, 2);
        out.setDnaData(new int[] {7, 0x80000007});
        out.writeBox(file);
        // 0x80000007 comes back as 7 once its top bit is dropped.
        assertArrayEquals(new int[] {7, 7}, read(true, file).getDnaData());

        byte[] bytes = write(out);
        ByteBuffer.wrap(bytes).putInt(0, 0);        // size 0: the box runs to the end of the file
        // With size 0 the reader takes the stream's length, all of these bytes, as the size.
        assertEquals(bytes.length, new MADnaFileFormat(true, new ByteArrayInputStream(bytes)).getSize());

        try {
            // On Linux, /dev/full fails every write for lack of space, so writeBox must report
            // BOX_BUILDING_ERROR.
            out.writeBox(new File("/dev/full"));     // the disk is full
            fail("written to a full disk");
        } catch (MAException e) {
            assertEquals(GeneralErrorCode.BOX_BUILDING_ERROR, e.getErrorCode());
        }

        try {
            // A response message is a well-formed box of another type, so the DNA file reader
            // rejects it with NOT_SUPPORTED_BOXTYPE.
            new MADnaFileFormat(true, new ByteArrayInputStream(BasicInterface.genBasicResponseMessage(
                    BasicInterface.OP_DNA_MATCHING, "MDMB", "Android", TIME, 0, "")));
            fail("not a DNA file");
        } catch (MAException e) {
            assertEquals(GeneralErrorCode.NOT_SUPPORTED_BOXTYPE, e.getErrorCode());
        }
    }

    @Test
    public void boxOf4GbHasTheLargeSizeHeader() throws Exception {
        // Only the reported size grows by 0xFFFFFFFF bytes; the box itself has no content to
        // write.
        ISOBox big = new ISOBox(MADnaFileFormat.TYPE_FILE) {
            @Override
            public long calculateSize() throws MAException {
                return super.calculateSize() + 0xFFFFFFFFL;    // 4 GB of content
            }
        };
        ByteBuffer header = ByteBuffer.wrap(write(big));
        // Size field 1 at offset 0 means the real size follows as a 64-bit value at offset 8,
        // after the 4-byte type, and that value covers the 16-byte header plus the content.
        assertEquals(1, header.getInt(0));
        assertEquals(16 + 0xFFFFFFFFL, header.getLong(8));
    }

    private static byte[] write(ISOBox box) throws MAException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        box.writeBox(bytes);
        return bytes.toByteArray();
    }

    private static MADnaFileFormat read(boolean full, File file) throws Exception {
        // try-with-resources closes the file once parsing returns or throws.
        try (InputStream is = new FileInputStream(file)) {
            return new MADnaFileFormat(full, is);
        }
    }
}
