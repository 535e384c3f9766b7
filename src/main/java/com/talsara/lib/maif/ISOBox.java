/*
 * Handles the generic box header of the ISO base media format: a 4-byte big-endian size, a 4-byte
 * type and, when the size field is 1, an 8-byte size. The stream constructor parses that header,
 * while the byte[] constructor prepares a box to build. writeBox asks the overridable
 * calculateSize for the total so subclasses' body sizes land in the header before they write their
 * bodies. The static helpers convert between numbers and big-endian bytes.
 */
package com.talsara.lib.maif;

import com.talsara.lib.GeneralErrorCode;
import com.talsara.lib.MAException;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ISOBox {
	
	protected byte[] boxType = new byte[4];
	/**
	 * Total box size including the header; -1 until a header is parsed.
	 */
	protected long size = -1;
	protected boolean isLargeSize = false;
	/**
	 * Header bytes consumed so far; subclasses add their own header fields to it.
	 */
	protected long boxHeaderLength = 0;
	
	protected byte[] buf4 = new byte[4];
	protected byte[] buf8 = new byte[8];
	
	
	public ISOBox(InputStream is) throws MAException {
		if (is == null)
			throw new MAException(GeneralErrorCode.STREAM_READ_ERROR, "iso box stream is null");
		
		try {
			readFully(is, buf4);
			size = bigEndianToDecimal(buf4);
			
			readFully(is, boxType);
			
			boxHeaderLength = 8;
			// Size 1 means a 64-bit size follows the type, making the header 16 bytes.
			if (size == 1) {
				readFully(is, buf8);
				size = bigEndianToDecimal(buf8);
				isLargeSize = true;
				boxHeaderLength += 8;
			} else if (size == 0) {
				// Size 0 means the box runs to the end of the stream, estimated from available(),
				// which counts only bytes readable without blocking.
				size = is.available() + boxHeaderLength;
			}
		} catch (Exception e) {
			throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "iso box parsing error :: [" + e.getMessage() + "]", e);
		} 
	}
	
	public ISOBox(byte[] boxType) throws MAException {
		if (boxType == null)
			throw new MAException(GeneralErrorCode.BOXTYPE_IS_NULL, "iso box type is null");
		
		if (boxType.length != 4)
			throw new MAException(GeneralErrorCode.INVALID_BOX_TYPE, "boxtype must be 4 digit.");
		
		this.boxType[0] = boxType[0];
		this.boxType[1] = boxType[1];
		this.boxType[2] = boxType[2];
		this.boxType[3] = boxType[3];
	}
	
	public long getBoxHeaderLength() {
		return boxHeaderLength;
	}
	
	public long getSize() {
		return size;
	}

	public byte[] getBoxType() {
		return boxType;
	}

	public boolean isLargeSize() {
		return isLargeSize;
	}
	
	/**
	 * Header length only; subclasses add their body lengths on top.
	 */
	public long calculateSize() throws MAException {
		return isLargeSize ? 16 : 8;
	}
	
	public void writeBox(OutputStream os) throws MAException {
		//writing header...
		try {		
			long boxSize = calculateSize();
			
			// A 32-bit size field cannot hold this size, so the large form is used and the size is
			// recomputed because the header grows by 8 bytes.
			if (boxSize >= 0xFFFFFFFFL) {
				isLargeSize = true;
				boxSize = calculateSize();
			}
			
			if (isLargeSize) {
				decimalToBigEndian(buf4, 1);
				decimalToBigEndian(buf8, boxSize);
				
				os.write(buf4);
				os.write(boxType);
				os.write(buf8);
			} else {
				decimalToBigEndian(buf4, boxSize);
				
				os.write(buf4);
				os.write(boxType);
			}
			
		} catch (Exception e) {
			throw new MAException(GeneralErrorCode.BOX_BUILDING_ERROR, "box building error " + e.getMessage(), e);
		}
	}

	/**
	 * A MAException from writeBox passes through unchanged, other failures are wrapped, and the
	 * stream is closed in every case.
	 */
	public void writeBox(File targetFile) throws MAException {
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(targetFile));
			writeBox(bos);
			bos.flush();
		} catch (MAException e) {
			throw e;
		} catch (Exception e) {
			throw new MAException(GeneralErrorCode.BOX_BUILDING_ERROR, "box building error " + e.getMessage(), e);
		} finally {
			close(bos);
		}
	}
	
	/**
	 * Writes the low buffer.length bytes, most significant first: 258 in 4 bytes gives 00 00 01
	 * 02, and higher bits are dropped.
	 */
	public static void decimalToBigEndian(byte[] buffer, long decimal) {
		for (int i = 0; i < buffer.length; i++) {
			buffer[buffer.length - 1 - i] = (byte) ((decimal >> (8 * i)) & 0x00FF);
		}
	}

	protected static void readFully(InputStream is, byte[] buffer) throws IOException {
		// Throws EOFException if the stream ends before the buffer is full.
		new DataInputStream(is).readFully(buffer);
	}
	
	/**
	 * Reads the bytes as unsigned; the 0xFF mask stops sign extension, so FF FF FF FF gives
	 * 4294967295 rather than -1.
	 */
	public static long bigEndianToDecimal(byte[] buffer) {
		long decimal = 0;
		
		for (int i = 0; i < buffer.length; i++) {
			decimal += (((long)buffer[buffer.length - 1 - i] & 0x00FF) << (8 * i));
		}
		
		return decimal;
	}
	
	/**
	 * Close failures are printed instead of thrown, so they cannot replace an exception already
	 * leaving writeBox.
	 */
	private void close(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
