/*
 * Parses and builds a DNA-matching response box: a status code, a status message and optional
 * trailing sections, laid on top of the header that BasicInterface handles. The stream constructor
 * lets super(is) consume the header first, then reads the body in a fixed order: message length,
 * status code, message bytes, then an optional channel-record section and an optional textual
 * header, each present only if the stream has not ended. The outgoing path starts with the
 * timestamped constructor and setMatchingDid, then calculateSize and writeBox emit the status
 * fields, the DID integers and a textual header length. Textual headers are NUL-separated UTF-8
 * "key:value" entries, converted by the two static helpers.
 */
package com.talsara.fp.dmdb.binif;

import com.talsara.lib.GeneralErrorCode;
import com.talsara.lib.MAException;
import com.talsara.lib.maif.KeyValue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MatchingResponse extends BasicInterface {
	
	private int statusCode = -1;
	private byte[] statusMessage = null;
	private int[] responseDidInfo = null;
	private int responseDidQty = 0;
	/**
	 * Raw NUL-separated "key:value" bytes; null means no textual header was read or set.
	 */
	private byte[] texualHeader = null;
	
	private int responseChannel = 0;
	/**
	 * Filled only when the parsed stream contains the channel section; it stays null otherwise.
	 */
	private ArrayList<ChannelInfo> responseChannelArray = null;

	public static final int INFO_QTY = 8;
	protected byte[] buf20 = new byte[20];
	private int readNum = -1;
	
	
	/**
	 * Every failure, including the MAExceptions from the length and operation checks, is rewrapped
	 * as BOX_PARSING_ERROR with the cause attached.
	 */
	public MatchingResponse(InputStream is) throws MAException {
		super(is);
		
		try {
			// The operation bytes were set by the superclass constructor and must equal
			// OP_DNA_MATCHING before any body bytes are read.
			checkOperationCode(operation);
			
			readFully(is, buf4);
			// A 4-byte value above 0x7FFFFFFF wraps negative in the int cast, so FF FF FF FF
			// becomes -1 and checkFieldLength rejects it before the array is allocated.
			int smLength = (int) bigEndianToDecimal(buf4);
			checkFieldLength(smLength);
			
			readFully(is, buf4);
			statusCode = (int) bigEndianToDecimal(buf4);
			
			statusMessage = new byte[smLength];
			readFully(is, statusMessage);
			
			// A read of -1 means the stream ended and the channel section is absent; otherwise the
			// partial read is completed so buf4 holds all four bytes.
			readNum = is.read(buf4);
			if (readNum != -1) {
				new DataInputStream(is).readFully(buf4, readNum, buf4.length - readNum);
				responseChannel = (int) bigEndianToDecimal(buf4);
				// Each record is a 20-byte code plus three 4-byte ints, 32 bytes, so 3 channels
				// need 96 bytes within the box size; the long product cannot overflow.
				checkFieldLength((long) responseChannel * (buf20.length + 12));
				
				responseChannelArray = new ArrayList<>();
				for (int i = 0 ; i < responseChannel; i++) {
					ChannelInfo ci = new ChannelInfo();
					
					readFully(is, buf20);
					// Decoded with the platform default charset, and any padding bytes in the
					// 20-byte field stay in the string.
					ci.setChannelCode(new String(buf20));
					
					readFully(is, buf4);
					ci.setSec((int) bigEndianToDecimal(buf4));
					
					readFully(is, buf4);
					ci.setOffset((int) bigEndianToDecimal(buf4));
					
					readFully(is, buf4);
					ci.setSimilarity((int) bigEndianToDecimal(buf4));
					
					responseChannelArray.add(ci);
				}
			}
			
			// The textual header is optional in the same way, detected by whether any byte
			// remains.
			readNum = is.read(buf4);
			if (readNum != -1) {
				new DataInputStream(is).readFully(buf4, readNum, buf4.length - readNum);
				int tLength = (int) bigEndianToDecimal(buf4);
				checkFieldLength(tLength);
				texualHeader = new byte[tLength];
				readFully(is, texualHeader);
			}
			
		} catch (Exception e) {
			throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "matching interface parsing error :: [" + e.getMessage() + "]", e);
		}
	}
	
	/**
	 * Builds an outgoing box, but statusMessage and responseDidInfo stay null, so setMatchingDid
	 * must run before calculateSize or writeBox, which dereference both.
	 */
	public MatchingResponse(String sourceSystem, String destSystem, Date timestamp) throws MAException {
		super(OP_DNA_MATCHING, sourceSystem, destSystem, timestamp);
	}

	@Override
	public void writeBox(OutputStream os) throws MAException {
		super.writeBox(os);
		
		try {
			decimalToBigEndian(buf4, statusMessage.length);
			os.write(buf4);
			
			decimalToBigEndian(buf4, statusCode);
			os.write(buf4);
			
			os.write(statusMessage);
			
			// The count field is records, not ints: 16 ints with INFO_QTY 8 give a count of 2,
			// followed by all 16 ints (64 bytes).
			decimalToBigEndian(buf4, (responseDidInfo.length / INFO_QTY));
			os.write(buf4);
			
			for (int i = 0 ; i < responseDidInfo.length; i++) {
				decimalToBigEndian(buf4, responseDidInfo[i]);
				os.write(buf4);
			}
			
			if (texualHeader != null) {
				decimalToBigEndian(buf4, texualHeader.length);
				os.write(buf4);
				
				os.write(texualHeader);
			} else {
				decimalToBigEndian(buf4, 0);
				os.write(buf4);
			}

		} catch (Exception e) {
			throw new MAException(GeneralErrorCode.BOX_BUILDING_ERROR, "matching interface building error " + e.getMessage(), e);
		}
	}

	/**
	 * Bounds a field length by the total box size from the header, so a corrupt length cannot
	 * trigger a huge allocation; negatives are rejected too.
	 */
	private void checkFieldLength(long length) throws MAException {
		if (length < 0 || length > size)
			throw new MAException(GeneralErrorCode.BOX_PARSING_ERROR, "invalid field length [" + length + "]");
	}

	private void checkOperationCode(byte[] b) throws MAException {
		if ((OP_DNA_MATCHING[0] != b[0]) || (OP_DNA_MATCHING[1] != b[1]) || (OP_DNA_MATCHING[2] != b[2]) || (OP_DNA_MATCHING[3] != b[3])) 
			throw new MAException(GeneralErrorCode.NOT_SUPPORTED_OPERATION, "not supported operation code. [" + new String(b) + "]");
	}
	
	@Override
	public long calculateSize() throws MAException {
		long totalLength = 0;
		
		totalLength = super.calculateSize();

		totalLength += (4 + 4 + statusMessage.length);
		totalLength += (4 + (responseDidInfo.length * 4));
		
		if (texualHeader != null) {
			totalLength += 4;
			totalLength += texualHeader.length;
		} else {
			totalLength += 4;
			totalLength += 0;
		}
		
		return totalLength;
	}

	/**
	 * A null message becomes an empty byte array and a null array becomes an empty one; the array
	 * is kept by reference, so later changes by the caller show up in the written box.
	 */
	public void setMatchingDid(int statusCode, String statusMessage, int[] responseDidInfo) {
		this.statusCode = statusCode;
		// Encoded with the platform default charset, matching the decoding in getStatusMessage.
		this.statusMessage = (statusMessage != null) ? statusMessage.getBytes() : new byte[0];
		this.responseDidInfo = (responseDidInfo != null) ? responseDidInfo : new int[0];
	}

	public void setTexualHeader(byte[] texualHeader) {
		this.texualHeader = texualHeader;
	}
	public byte[] getTexualHeader() {
		return texualHeader;
	}
	
	
	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return new String(statusMessage);
	}

	public int[] getResponseDidInfo() {
		return responseDidInfo;
	}

	public int getResponseDidQty() {
		return responseDidQty;
	}

	public int getResponseChannelCnt() {
		return responseChannel;
	}

	public ArrayList<ChannelInfo> getResponseChannelArray() {
		return responseChannelArray;
	}

	/**
	 * Each pair becomes UTF-8 key, ':', value and a NUL byte, so [("a","1")] gives the 4 bytes 'a'
	 * ':' '1' 0x00; an empty list gives an empty array.
	 */
	public static byte[] headerToTexualHeader(List<KeyValue> kvs) throws IOException {
		ByteArrayOutputStream bf = new ByteArrayOutputStream();
		
		byte[] nullDelimiter = { 0x00 };
		
		for (int i = 0; i < kvs.size(); i++) {
			bf.write(kvs.get(i).getKey().getBytes("UTF-8"));
			bf.write(':');
			bf.write(kvs.get(i).getValue().getBytes("UTF-8"));
			bf.write(nullDelimiter);
		}

		return bf.toByteArray();
	}
	
	public static List<KeyValue> texualHeaderToHeader(byte[] texualHeader) throws UnsupportedEncodingException {
		// split NUL-delimited "key:value" entries
		List<KeyValue> kvs = new ArrayList<>();
		
		if (texualHeader != null) {
			List<String> headers = new ArrayList<>();
			ByteArrayOutputStream bf = new ByteArrayOutputStream();
			for (int i = 0 ; i < texualHeader.length; i++) {
				// Bytes after the last NUL are dropped, so the final entry must be NUL-terminated
				// to be returned.
				if (texualHeader[i] == 0x00) {
					headers.add(new String(bf.toByteArray(), "UTF-8"));
					bf = new ByteArrayOutputStream();
				} else {
					bf.write(texualHeader[i]);
				}
			}
			
			for (int i = 0 ; i < headers.size(); i++) {
				String hd = headers.get(i);
				// Only the first colon splits, so values may contain ':' but keys may not; an
				// entry with no colon makes indexOf return -1 and substring throw
				// StringIndexOutOfBoundsException.
				int delmiterPos = hd.indexOf(':');
				KeyValue kv = new KeyValue(new String(hd.substring(0, delmiterPos)), new String(hd.substring(delmiterPos + 1, hd.length())));
				kvs.add(kv);
			}
		}
		
		return kvs;
	}
	
	
	 /**
	  * One parsed 32-byte channel record; as an inner class, each instance is tied to its
	  * enclosing MatchingResponse.
	  */
	 public class ChannelInfo {
		private String channelCode = null;
		private int sec = 0;
		private int offset = 0;
		private int similarity = 0;
		
		public String getChannelCode() {
			return channelCode;
		}
		public void setChannelCode(String channelCode) {
			this.channelCode = channelCode;
		}
		public int getSec() {
			return sec;
		}
		public void setSec(int sec) {
			this.sec = sec;
		}
		public int getOffset() {
			return offset;
		}
		public void setOffset(int offset) {
			this.offset = offset;
		}
		public int getSimilarity() {
			return similarity;
		}
		public void setSimilarity(int similarity) {
			this.similarity = similarity;
		}
	}
}
