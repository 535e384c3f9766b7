package com.talsara.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Byte order helpers. Arrays longer than 8 bytes do not map one byte per position, because Java
 * reduces long shift distances to 0..63.
 */
public class ByteUtil {

	/**
	 * 8바이트 문자열을 double 숫자로 변환
	 * 
	 * @param data
	 * @return 변환 값
	 */
	public static double byte8ToDouble(byte[] data) {

		if (data == null || data.length != 8) {
			throw new IllegalArgumentException("byte array length MUST be 8!");
		}

		// Reads the bytes in little-endian order, the same order writeDouble writes.
		long l = littleEndianToDecimal(data);

		return Double.longBitsToDouble(l);
	}

	/**
	 * 정수를 바이트 배열로 변환 (리틀엔디언)
	 *  
	 * @param data 변환 대상 바이트 배열
	 * @param decimal 변환 값
	 */
	public static void decimalToLittleEndian(byte[] data, long decimal) {

		for (int i = 0; i < data.length; i++) {

			// Example: 0x0102 into a 2-byte array gives {0x02, 0x01}. Bytes beyond the eighth do
			// not become zero, because the shift wraps.
			data[i] = (byte) ((decimal >> (i * 8)) & 0xFF);

		}
	}

	/**
	 * 바이트 배열을 정수로 변환 (리틀엔디언)
	 * 
	 * @param data 변환 대상 바이트 배열
	 * @return 변환 값
	 */
	public static long littleEndianToDecimal(byte[] data) {

		long ret = 0;

		for (int i = 0; i < data.length; i++) {
			// Masking with 0xFF stops sign extension: byte -1 adds 255, not -1.
			ret += ((long) (data[i] & 0xFF) << (i * 8));
		}

		return ret;
	}

	/**
	 * 정수를 바이트 배열로 변환 (빅엔디언)
	 * 
	 * @param data 변환 대상 바이트 배열
	 * @param decimal 변환 값
	 */
	public static void decimalToBigEndian(byte[] data, long decimal) {

		for (int i = 0; i < data.length; i++) {

			// Example: 0x0102 into a 2-byte array gives {0x01, 0x02}.
			data[data.length - 1 - i] = (byte) ((decimal >> (i * 8)) & 0xFF);

		}
	}

	/**
	 * 바이트 배열을 정수로 변환 (빅엔디언)
	 * 
	 * @param data 변환 대상 바이트 배열
	 * @return 변환 값
	 */
	public static long bigEndianToDecimal(byte[] data) {

		long ret = 0;

		for (int i = 0; i < data.length; i++) {
			ret += ((long) (data[data.length - 1 - i] & 0xFF) << (i * 8));
		}

		return ret;
	}

	/**
	 * 이진수 형태 문자열을 Byte 배열로 변환
	 * 
	 * @param bitString
	 * @return Byte 배열
	 */
	public static byte[] bitStringToByte(String bitString) {
		if (bitString == null) {
			throw new NullPointerException("bit String is null");
		}

		// An empty string is allowed and yields an empty array.
		if (bitString.length() != 0 && bitString.length() % Byte.SIZE != 0) {
			throw new IllegalArgumentException("invalid length bit String");
		}

		byte[] ret = new byte[bitString.length() / 8];

		for (int i = 0, j = 0; i < bitString.length(); j++) {
			String bs = bitString.substring(i, i + 8);
			// Example: "10000001" parses to 129, which casts to byte -127.
			ret[j] = (byte) (Integer.parseInt(bs, 2) & 0xFF);

			i += 8;
		}

		return ret;
	}
	
	/**
	 * long 값을 리틀엔디언 8바이트로 스트림에 기록
	 */
	public static void writeLong(OutputStream os, long l) throws IOException {

		// Lowest byte first, the same layout as decimalToLittleEndian with an 8-byte array.
		os.write((int) (l >>> 0) & 0xFF);
		os.write((int) (l >>> 8) & 0xFF);
		os.write((int) (l >>> 16) & 0xFF);
		os.write((int) (l >>> 24) & 0xFF);
		os.write((int) (l >>> 32) & 0xFF);
		os.write((int) (l >>> 40) & 0xFF);
		os.write((int) (l >>> 48) & 0xFF);
		os.write((int) (l >>> 56) & 0xFF);
	}
	
	/**
	 * double 값을 리틀엔디언 8바이트로 스트림에 기록
	 */
	public static void writeDouble(OutputStream os, Double d) throws IOException {

		// A null d throws NullPointerException on unboxing.
		long l = Double.doubleToLongBits(d);

		os.write((int) (l >>> 0) & 0xFF);
		os.write((int) (l >>> 8) & 0xFF);
		os.write((int) (l >>> 16) & 0xFF);
		os.write((int) (l >>> 24) & 0xFF);
		os.write((int) (l >>> 32) & 0xFF);
		os.write((int) (l >>> 40) & 0xFF);
		os.write((int) (l >>> 48) & 0xFF);
		os.write((int) (l >>> 56) & 0xFF);
	}
	
	public static String byteArrayToHex(byte[] b) {
		if (b != null && b.length != 0) {
			int len = b.length;
	        StringBuffer hexData = new StringBuffer(len * 2);
	        for(int i=0; i < b.length; i++){
	            // Prefixing "0" and keeping the last two characters pads to two lowercase digits:
	            // 0x5 gives "05", 0xAB gives "ab".
	            String hex = "0" + Integer.toHexString((b[i] & 0xFF));
	            hexData.append(hex.substring(hex.length() - 2));
	        }
	        // Null or empty input returns null, not an empty string.
	        return hexData.toString();          
		} else return null;
	}
}
