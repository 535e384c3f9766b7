package com.talsara.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 44-byte PCM header for mono 16-bit audio, so ByteRate is samplingRate * 2: 16000 Hz gives 32000.
 * Sizes are written as zero and patched by updateHeader once the data is in place.
 */
public class WaveUtil {

	public static final byte[] CHUNK_ID 	= "RIFF".getBytes();
	public static final byte[] CHUNK_FORMAT = "WAVE".getBytes();
	public static final byte[] CHUNK1_ID 	= "fmt ".getBytes();
	public static final byte[] CHUNK2_ID 	= "data".getBytes();

	/**
	 * Assumes the 44-byte header from writeHeader. For a 1044-byte file, ChunkSize becomes 1036
	 * and SubChunk2Size becomes 1000.
	 */
	public static void updateHeader(File file) throws IOException {
		RandomAccessFile raf = null;
		
		try {
			raf = new RandomAccessFile(file, "rw");
			
			// update ChunkSize
			raf.seek(4);
			byte[] ch_Size = longToLittleEndian(file.length()-8, 4);
			raf.write(ch_Size);
			
			// update SubChunk2Size
			raf.seek(40);
			byte[] sub_Size = longToLittleEndian(file.length()-44, 4);
			raf.write(sub_Size);
		}
		finally {
			close(raf);
		}
	}
	
	/**
	 * WAVE_FORMAT_PCM
	 * minimum size of header : 44byte 
	 * 
	 * @param os
	 * @param samplingRate
	 * @throws IOException
	 */
	public static void writeHeader(OutputStream os, int samplingRate) throws IOException {
		/* RIFF Chunk */
		os.write(CHUNK_ID);
		
		// RIFF chunk size not yet known 
		os.write(longToLittleEndian(0L, 4));		
		os.write(CHUNK_FORMAT);

		/* fmt Sub-Chunk */
		os.write(CHUNK1_ID);
		
		// Sub-Chunk size, 16 for PCM
		os.write(longToLittleEndian(16L, 4));

		// AudioFormat, 1 for PCM
		os.write(longToLittleEndian(1L, 2));

		// Number of channels, (Mono 1, Stereo 2)
		os.write(longToLittleEndian(1L, 2));

		// Sample rate
		os.write(longToLittleEndian(samplingRate, 4));
		
		// ByteRate = SampleRate * NumChannels * BitsPerSample/8
		os.write(longToLittleEndian(samplingRate * 2, 4));

		// BlockAlign = NumChannels * BitsPerSample/8
		os.write(longToLittleEndian(2L, 2));

		// bit per sample, 16-bit audio
		os.write(longToLittleEndian(16L, 2));

		/* data chunk */
		os.write(CHUNK2_ID);
		
		// Size of the data section(SubChunk2Size), not yet known
		os.write(longToLittleEndian(0L, 4));
	}
	
	/**
	 * Writes the low numBytes bytes of value, least significant first: 0x12345678 with 4 gives 78
	 * 56 34 12.
	 */
	public static byte[] longToLittleEndian(long value, int numBytes) {
		byte[] b = new byte[numBytes];		
		byte[] temp = longToBigEndian(value, numBytes);
		
		for (int i = 0; i < b.length; i++) {
			b[i] = temp[b.length - i - 1];
		}
		
		return b;
	}
	
	/**
	 * Bits above numBytes * 8 are dropped: 0x1FF with 1 gives FF.
	 */
	public static byte[] longToBigEndian(long value, int numBytes) {
		byte[] b = new byte[numBytes];
		
		for (int i = 0; i < numBytes; i++) {
			b[i] = (byte) ((value >> ((numBytes - i - 1) * 8)) & 0xFF);
		}
		
		return b;
	}
	
	/**
	 * Close errors are printed rather than thrown, so they cannot replace an exception from the
	 * try block.
	 */
	public static void close(RandomAccessFile file) {
		try {
			if (file != null)
				file.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
}
